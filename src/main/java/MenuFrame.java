/** The open menu's area on screen. */
final class MenuFrame {
	// Marks the screen areas under the menu for redrawing (RenderPipeline.drawPanel, after it
	// has drawn the menu).
	static final void drawBorder(int y, int height, byte check, int width, int x) {
		ActionController.flagVisibleRects(height, y, x, width, -29041);
	}
}
