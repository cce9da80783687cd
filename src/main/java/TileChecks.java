/** The blocked test of Bzip2Decoder.isValidTile: TileWalkChecker.isBlocked under another name. */
final class TileChecks {
	static final boolean isBlocked(int value, int flags, int check) {
		return TileWalkChecker.isBlocked(value, flags, true);
	}
}
