/** Mask test of ActorState.checkMask for types without any of the 0x37 bits: every bit of type set in mask. */
final class MaskTest {
	static final boolean test(int type, int check, int mask) {
		return (mask & type) == type;
	}
}
