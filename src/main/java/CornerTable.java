/**
 * For a SW corner decoration (type mask 128) seen from each of TileGrid2.updateTile's 3x3 camera
 * offsets: which of its two walls (1 west, 8 south) is drawn, 0 where it is not seen.
 */
final class CornerTable {
	static byte[] values = new byte[] {1, 1, 0, 0, 0, 8, 0, 0, 8};
}
