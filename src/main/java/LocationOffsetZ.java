/** The new z, within its 8x8 chunk, of a loc's origin tile when the chunk is turned (TileDrawer). */
final class LocationOffsetZ {
	static final int compute(int chunkRotation, int length, int rotation, int width, int z, int check, int x) {
		// A loc turned a quarter (odd rotation) lies with width and length swapped.
		if ((rotation & 1) == 1) {
			int swap = width;
			width = length;
			length = swap;
		}
		chunkRotation &= 3;
		return chunkRotation == 0 ? z : chunkRotation == 1 ? 7 - x - (width - 1) : chunkRotation == 2 ? 7 - z - (length - 1) : x;
	}
}
