/**
 * Called by SceneRenderer3 after the actors' overlays (Npc.drawAll) in game state 10. The first
 * commit shows only this call, so what it does is not recovered; of what the decoders keep and
 * nothing draws, Npc.drawAll draws what is over the actors, and the hint arrows (HintArrowList)
 * no code of the files fills. It does nothing.
 */
final class OverlayPainter {
	static final void paint(int x, int width, int y, int check, int scaleX, int height, int scaleY) {
	}
}
