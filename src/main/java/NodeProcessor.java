/**
 * Collation weights for StringUtils' name comparisons.
 */
final class NodeProcessor {
	/**
	 * Notes in a pending loc change the loc that stands where it will go (RenderCacheEntry), so
	 * that TickQueue can put it back: its id (originY), shape (spanX) and rotation (endX), or
	 * an id of -1 when the layer (startY) of that tile is empty.
	 */
	static final void process(RsaKeyHolder change, byte check) {
		int plane = change.endY;
		int x = change.startX;
		int y = change.tickCount;
		Object loc = null;
		if (change.startY == 0) {
			loc = TileLayer.getLocationModel(plane, x, y);
		} else if (change.startY == 1) {
			loc = OverlayPanel.getTileObject(plane, x, y);
		} else if (change.startY == 2) {
			loc = WidgetFactory.findObject(plane, x, y, Disposable.class);
		} else if (change.startY == 3) {
			loc = EntityRegistry.getObjectAt(plane, x, y);
		}
		int id = -1;
		int shape = 0;
		int rotation = 0;
		if (loc instanceof Disposable) {
			Disposable placed = (Disposable) loc;
			id = placed.getId(-5582);
			shape = placed.getType((byte) 114);
			rotation = placed.getConfig(20377);
		}
		change.originY = id;
		change.spanX = shape;
		change.endX = rotation;
	}

	/**
	 * Letters sort by alphabet, each capital just before its small letter; in mode 0 Ñ and ñ
	 * follow N and n. Other characters sort by code, digits before letters.
	 */
	static final int sortKey(int check, int mode, char c) {
		char letter = c;
		if(mode == 0 && (c == 209 || c == 241)) {
			letter = c == 209 ? 'N' : 'n';
		}

		if(letter >= 'A' && letter <= 'Z' || letter >= 'a' && letter <= 'z') {
			int key = (Character.toUpperCase(letter) << 2) + (Character.isLowerCase(letter) ? 1 : 0);
			return letter != c ? key + 2 : key;
		}

		return c << 2;
	}
}
