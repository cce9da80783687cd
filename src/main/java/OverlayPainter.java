/** Called by SceneRenderer3 after the actors' overlays in game state 10. The first commit shows only this call, so what it does is not recovered; it does nothing. */
final class OverlayPainter {
	static final void paint(int x, int width, int y, int check, int scaleX, int height, int scaleY) {
	}
}
