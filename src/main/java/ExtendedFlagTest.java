/**
 * One of the flag tests that RenderBatch.checkHit joins. The first commit shows no bit that this test reads, so
 * it holds for no flags.
 */
final class ExtendedFlagTest {
	static final boolean matches(int guard, int value, int flags) {
		return false;
	}
}
