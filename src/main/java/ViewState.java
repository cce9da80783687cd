/** The window mode. */
final class ViewState {
	/** The height, in map units, of the main world-map view that the overview outlines (GradientPalette). */
	static int viewHeight;

	/** Called by SceneRenderer3 before a frame that does not keep its state. The first commit shows only this call, so what it does is not recovered; it does nothing. */
	static final void update(int check) {
	}

	/** The line height of the third map label font (SizedHolder.sharedHandle), set by NodeSearch.clearStringTable. */
	static int lineHeight;
	/**
	 * The window mode in use (5306): 3 with a fullscreen frame, 1 while the canvas has the fixed
	 * size, otherwise 2 (resizable).
	 */
	static final int getWindowMode(int check) {
		if (TileDefinition.frame != null) {
			return 3;
		}
		if (TileRenderer3.cullMode == FixedWidth.width && CanvasHeight.height == FixedHeight.height) {
			return 1;
		}
		return 2;
	}
}
