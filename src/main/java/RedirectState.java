/** The stage of a page redirect; SceneObjectDecoder.redirectPage starts it at 1. */
final class RedirectState {
	static int stage;
}
