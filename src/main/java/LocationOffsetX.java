/** The new x, within its 8x8 chunk, of a loc's origin tile when the chunk is turned (TileDrawer). */
final class LocationOffsetX {
	static final int compute(int x, byte check, int width, int rotation, int chunkRotation, int length, int z) {
		// A loc turned a quarter (odd rotation) lies with width and length swapped.
		if ((rotation & 1) == 1) {
			int swap = width;
			width = length;
			length = swap;
		}
		chunkRotation &= 3;
		return chunkRotation == 0 ? x : chunkRotation == 1 ? z : chunkRotation == 2 ? 7 - x - (width - 1) : 7 - z - (length - 1);
	}
}
