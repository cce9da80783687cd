/**
 * Static helpers share the client.flowFlag switch. getQuadrant picks the dominant axis of three
 * values. sortPairs sorts two parallel arrays together, fillColumn writes one column of
 * RasterState.rows, and syncCaches evicts one id from two shared caches.
 */
final class GeometryUtil {
	static int quadrantCalls;
	static int fillCalls;
	static int syncCalls;
	static int sortCalls;

	static final int getQuadrant(float posX, float offset, float spanY,
			boolean arg3) {
		quadrantCalls++;
		if (!arg3)
			sortPairs(-7, null, -5, null, 23);
		float absZ = spanY < 0.0F ? -spanY : spanY;
		float absY = offset < 0.0F ? -offset : offset;
		float absX = posX < 0.0F ? -posX : posX;
		// The offset axis wins only when strictly larger than both others. On ties, as for (1, 1,
		// 0), both tests fail and spanY's sign decides, giving 5.
		if (absY > absZ && absX < absY) {
			if (offset > 0.0F)
				return 0;
			return 1;
		}
		if (absX > absZ && absY < absX) {
			if (posX > 0.0F)
				return 2;
			return 3;
		}
		if (spanY > 0.0F)
			return 4;
		return 5;
	}

	static final void syncCaches(int i, int widgetId) {
		// Each cache is locked only while its own entry is removed.
		synchronized (SoundResampler.bufferPool) {
			SoundResampler.bufferPool.remove(widgetId, 14583);
		}
		syncCalls++;
		synchronized (Transformer.cache) {
			Transformer.cache.remove(widgetId, 14583);
		}
		int n = 86 / ((77 - i) / 48);
	}

	/**
	 * Quicksorts indices over the inclusive range arg0 to arg4, mirroring every swap in values so
	 * pairs stay aligned.
	 */
	static final void sortPairs(int arg0, int[] values, int arg2,
			int[] indices, int arg4) {
		int clientFlag = client.flowFlag;
		if (arg2 != 1)
			fillColumn(-94, -65, 28, (byte) -107, -101);
		if (~arg4 < ~arg0) {
			int mid = (arg4 + arg0) / 2;
			int store = arg0;
			int pivotValue = indices[mid];
			indices[mid] = indices[arg4];
			indices[arg4] = pivotValue;
			int pivotKey = values[mid];
			values[mid] = values[arg4];
			values[arg4] = pivotKey;
			// Odd positions compare against pivot plus one, so keys equal to the pivot alternate
			// sides. At Integer.MAX_VALUE the bound drops to 0, so pivot plus one cannot overflow.
			int bound = pivotValue == Integer.MAX_VALUE ? 0 : 1;
			int scan = arg0;
			// the end check comes first unless the flow flag is set
			boolean checkEnd = clientFlag == 0;
			while (true) {
				if (checkEnd) {
					if (arg4 <= scan) {
						// The pivot moves from the end into store, then each side is sorted
						// without it.
						indices[arg4] = indices[store];
						indices[store] = pivotValue;
						values[arg4] = values[store];
						values[store] = pivotKey;
						sortPairs(arg0, values, arg2, indices, -1 + store);
						sortPairs(1 + store, values, arg2, indices, arg4);
						break;
					}
					checkEnd = false;
				} else {
					if (indices[scan] < pivotValue + (scan & bound)) {
						int tmp = indices[scan];
						indices[scan] = indices[store];
						indices[store] = tmp;
						int tmp2 = values[scan];
						values[scan] = values[store];
						values[store++] = tmp2;
					}
					scan++;
					checkEnd = true;
				}
			}
		}
		sortCalls++;
	}

	static final void fillColumn(int startRow, int endRow, int value,
			byte arg3, int column) {
		int clientFlag = client.flowFlag;
		block1: {
			// With flowFlag 0 the written rows form the half-open range between the two rows in
			// either order. Start 2 and end 5 fill 2, 3, 4, and so do start 5 and end 2.
			if (endRow > startRow) {
				int row = startRow;
				boolean checkEnd = clientFlag == 0;
				while (true) {
					if (checkEnd) {
						if (~endRow >= ~row) {
							if (clientFlag != 0)
								break;
							break block1;
						}
						checkEnd = false;
					} else {
						RasterState.rows[row][column] = value;
						row++;
						checkEnd = true;
					}
				}
			}
			int row = endRow;
			boolean checkEnd = clientFlag == 0;
			while (true) {
				if (checkEnd) {
					if (~startRow >= ~row)
						break;
					checkEnd = false;
				} else {
					RasterState.rows[row][column] = value;
					row++;
					checkEnd = true;
				}
			}
		}
		if (arg3 != 121)
			syncCaches(-48, 38);
		fillCalls++;
	}
}
