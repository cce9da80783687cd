/**
 * Breadth-first router for a walker of any size, over the 128x128 grid centred on the start
 * tile that TileDefinition.floodFill uses for size 2: the same direction and cost grids, queue
 * and target types, with CollisionMap.canStep deciding each step.
 */
final class ObjectRouter {
	private static final int[] STEP_X = { -1, 1, 0, 0, -1, 1, -1, 1 };
	private static final int[] STEP_Z = { 0, 0, -1, 1, -1, -1, 1, 1 };
	// Direction codes lead back to the start (see PathFinder2): 1 raises z, 4 lowers it, 2 raises
	// x, 8 lowers it.
	private static final int[] CODE = { 2, 8, 1, 4, 3, 9, 6, 12 };

	static final boolean findRoute(int startX, int blockMask, int startZ, int targetType, int orientation, int destZ, CollisionMap map,
			boolean unused, int destSizeZ, int destX, int destSizeX, int size) {
		int baseX = startX - 64;
		int baseZ = startZ - 64;
		PingRequest.directions[64][64] = 99;
		HslColor.colorTable[64][64] = 0;
		int head = 0;
		int tail = 0;
		PathBuffers.queueX[tail] = startX;
		TileRenderer3.scratchBuffer[tail++] = startZ;
		int x = startX;
		int z = startZ;
		while (head != tail) {
			x = PathBuffers.queueX[head];
			z = TileRenderer3.scratchBuffer[head];
			head = head + 1 & 0xfff;
			if (reached(map, targetType, size, x, z, destX, destZ, destSizeX, destSizeZ, orientation, blockMask)) {
				PathResult.finalX = x;
				DateUtil.resetCount = z;
				return true;
			}
			int localX = x - baseX;
			int localZ = z - baseZ;
			int cost = HslColor.colorTable[localX][localZ] + 1;
			for (int d = 0; d < 8; d++) {
				int nx = localX + STEP_X[d];
				int nz = localZ + STEP_Z[d];
				if (nx < 0 || nz < 0 || nx > 128 - size || nz > 128 - size || PingRequest.directions[nx][nz] != 0
						|| !map.canStep(x, z, size, STEP_X[d], STEP_Z[d])) {
					continue;
				}
				PathBuffers.queueX[tail] = x + STEP_X[d];
				TileRenderer3.scratchBuffer[tail] = z + STEP_Z[d];
				tail = tail + 1 & 0xfff;
				PingRequest.directions[nx][nz] = CODE[d];
				HslColor.colorTable[nx][nz] = cost;
			}
		}
		PathResult.finalX = x;
		DateUtil.resetCount = z;
		return false;
	}

	// The target types of TileDefinition.floodFill: -4 a tile, -3 a rectangle touched, -2 an
	// area, -1 an object, 0 to 3 and 9 a wall, others a wall decoration.
	private static boolean reached(CollisionMap map, int targetType, int size, int x, int z, int destX, int destZ, int destSizeX,
			int destSizeZ, int orientation, int blockMask) {
		switch (targetType) {
		case -4:
			return x == destX && z == destZ;
		case -3:
			return x < destX + destSizeX && destX < x + size && z < destZ + destSizeZ && destZ < z + size;
		case -2:
			return map.reachedArea(size, x, destZ, destSizeX, destSizeZ, destX, size, blockMask, (byte) -108, z);
		case -1:
			return map.reachedObject(destZ, size, (byte) -42, destSizeZ, x, destX, z, destSizeX, blockMask);
		case 0:
		case 1:
		case 2:
		case 3:
		case 9:
			return map.reachedWall(destZ, size, orientation, destX, (byte) 12, targetType, z, x);
		default:
			return map.reachedDecoration(orientation, 76, destZ, size, destX, targetType, x, z);
		}
	}
}
