final class ResourceKind {
	/** Mouse-wheel notches since the console last scrolled (MouseHandler adds, InputController takes). */
	static int pendingScroll;
}
