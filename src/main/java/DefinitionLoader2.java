/**
 * For a SE corner decoration (type mask 64) seen from each of TileGrid2.updateTile's 3x3 camera
 * offsets: which of its two walls (4 east, 8 south) is drawn, 0 where it is not seen.
 */
final class DefinitionLoader2 {
	static byte[] codecTable = new byte[] {0, 4, 4, 8, 0, 0, 8, 0, 0};
}
