/**
 * Picks the tile nearest a point among the render-list tiles that carry a given index. It also
 * sets line heights and fills a 500-line string table from font metrics.
 */
final class NodeSearch {
	static boolean active;
	static int resetCount;
	static int updateCount;
	static int searchCount;

	static final int findNearestNode(int index, int key, int y, int x) {
		searchCount++;
		// Searches only when the world map has loaded (stage 100). Below that the result is -2, the same as
		// when no tile matches.
		if (~MapLoading.stage > -101)
			return -2;
		int bestPacked = -2;
		int bestDistance = Integer.MAX_VALUE;
		int dx = -WorldMap.originX + x;
		int dy = y - WorldMap.originY;
		TileCache tile = (TileCache) WorldMap.renderList.getFirst((byte) 99);
		if (key != 985)
			active = false;
		for (; tile != null; tile = (TileCache)WorldMap.renderList.getNext(key ^ 0xFFFFAD25))
		{
			if (~index == ~tile.lastIndex) {
				int originX = tile.tileX;
				int originY = tile.tileY;
				// absolute position packed into one int
				int packed = originX - -WorldMap.originX << -562433522 | WorldMap.originY + originY;
				// Squared distance is enough for comparing, so no root is taken.
				int dist = (dx - originX) * (dx + -originX) + (dy - originY) * (dy - originY);
				// The first match is always taken, and a tie keeps the earlier tile.
				if (bestPacked < 0 || dist < bestDistance) {
					bestDistance = dist;
					bestPacked = packed;
				}
			}
		}
		return bestPacked;
	}

	static final void clearStringTable(byte code) {
		resetCount++;
		InputBar.height = ViewState.lineHeight = 2 + (SizedHolder.sharedHandle.ascent - -SizedHolder.sharedHandle.descent);
		if (code < 41)
			return;
		SceneHelper2.mode = StreamBuffer2.sharedHandle.descent + (StreamBuffer2.sharedHandle.ascent + 2);
		CacheEntry.lines = new String[500];
		// Every one of the 500 entries starts as an empty string, never null.
		for (int index = 0; ~index > ~CacheEntry.lines.length; index++)
			CacheEntry.lines[index] = "";
	}
}
