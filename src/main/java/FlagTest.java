/**
 * One of the flag tests that RenderBatch.checkHit joins. The first commit shows no bit that this test reads, so
 * it holds for no flags.
 */
final class FlagTest {
	static final boolean matches(int value, int check, int flags) {
		return false;
	}
}
