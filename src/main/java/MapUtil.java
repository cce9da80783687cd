/**
 * Scene height lookup; also the count of free 5000-byte buffers in BufferPool.
 */
final class MapUtil {
	static int mediumBufferCount;

	/** Height of the ground at world position (x, y) on plane, 0 where no ground is loaded. */
	static final int getTileHeight(int x, int check, int plane, int y) {
		TileGrid2[] grids = AbstractWidget.slots;
		if(grids == null || grids[plane] == null) {
			return 0;
		}
		return grids[plane].sampleAt(x, y);
	}
}
