/**
 * One of the flag tests that SceneRenderer.checkFlags joins. That method, its only caller, is
 * itself called nowhere, and the first commit shows no bit that this test reads, so it holds for
 * no flags.
 */
final class VisibilityCheck {
	static final boolean test(int flags, int value, byte check) {
		return false;
	}
}
