/** Set when the window's size or mode changed; the next frame tells the server (GlVertexBuffer). */
final class ScreenState {
	static boolean changed;
}
