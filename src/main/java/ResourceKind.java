final class ResourceKind {
	/** Mouse-wheel notches since the console last scrolled (MouseHandler adds, InputController takes). */
	static int pendingScroll;

	// Mode 0 of ResourceCache6.initConnection: the active values go back to 0.
	static final void reset(byte check) {
		ActiveFrame.counter = 0;
		ActiveRatio.value = 0.0F;
		ActiveDetail.value = 0;
		ActiveQuality.value = 0;
		ActiveShading.value = 0;
		ActiveFilter.value = 0;
	}
}
