/** Tells the frame loop that the canvas changed size, so the whole screen is drawn again. */
final class ResizeEvents {
	static final void dispatch(int check) {
		Redraw.pending = true;
	}
}
