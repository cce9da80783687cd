/**
 * One of the flag tests that ValueTable.isCompatible joins. The first commit shows no bit that this test reads, so
 * it holds for no flags.
 */
final class DebugProfile {
	static final boolean test(int value, byte guard, int flags) {
		return false;
	}
}
