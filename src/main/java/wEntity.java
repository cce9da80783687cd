/**
 * One of the flag tests that ValueTable.isCompatible joins. The first commit shows no bit that this test reads, so
 * it holds for no flags.
 */
final class wEntity {
	static final boolean check(int value, int flags, byte guard) {
		return false;
	}
}
