/** The game canvas was moved or resized (WindowLayout): the whole screen is drawn again. */
final class CanvasManager {
	static final void refresh(boolean check) {
		Redraw.pending = true;
	}
}
