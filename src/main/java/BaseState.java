/** Called by SceneRenderer3 before the camera is placed. The first commit shows only this call, so what it does is not recovered; it does nothing. */
final class BaseState {
	static final void prepareScene(byte check) {
	}
}
