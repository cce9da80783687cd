/** Shows the world map's load progress while LoadingScreen.advanceLoadingState works through its stages. */
final class Display {
	/**
	 * Draws the loading message with the stage reached (MapLoading.stage runs from 0 to 100) in the
	 * middle of the canvas, framed when border is set, and puts it on screen at once, since the stage
	 * that follows blocks the frame.
	 */
	static final void drawLoading(int check, boolean border) {
		Canvas3 toolkit = LocationSpawn.activeRenderer;
		if (toolkit == null || IconHolder.sprite == null) {
			return;
		}
		LoadingMessage.draw(ComponentFactory.loading.getText(DialogManager.dialogId, (byte) 126) + "<br>(" + MapLoading.stage + "%)", IconHolder.sprite, check, border);
		toolkit.flip(false);
	}
}
