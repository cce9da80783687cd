/** Asks for the whole screen to be drawn again after the game frame was laid out anew. */
final class RedrawQueue {
	static final void schedule(boolean layout, boolean redraw) {
		Redraw.pending = true;
	}
}
