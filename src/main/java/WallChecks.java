/**
 * The last test of Bzip2Decoder.isValidTile: the low-bit rule of ActorState.checkMask, every bit
 * of value set in flags for values without any of the 0x37 bits, else one of them.
 */
final class WallChecks {
	static final boolean hasWall(int check, int value, int flags) {
		return (0x37 & value) == 0 ? MaskTest.test(value, check, flags) : MaskLookup.lookup(value, flags, 32767);
	}
}
