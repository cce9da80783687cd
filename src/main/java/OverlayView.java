/** The camera of the overlay view, made with each toolkit. */
final class OverlayView {
	static Canvas4 context;
}
