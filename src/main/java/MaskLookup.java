/** Mask test of ActorState.checkMask for types with some of the 0x37 bits: a bit of type, within limit, set in mask. */
final class MaskLookup {
	static final boolean lookup(int type, int mask, int limit) {
		return (mask & type & limit) != 0;
	}
}
