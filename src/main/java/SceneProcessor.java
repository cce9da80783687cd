/**
 * A step of the game tick (GlVertexBuffer.processFrame), after the loc changes and before the
 * NPCs move. The first commit shows only this call, so what it does is not recovered; it does
 * nothing: the players and NPCs move and animate in the steps after it without it.
 */
final class SceneProcessor {
	static final void process(boolean check) {
	}
}
