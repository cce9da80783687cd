/**
 * One of the flag tests that RenderState.checkFlags joins. The first commit shows no bit that this test reads, so
 * it holds for no flags.
 */
final class FlagChecker {
	static final boolean check(int flags, int check, int value) {
		return false;
	}
}
