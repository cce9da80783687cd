/**
 * An inventory (DefinitionStore.lookup): the item id in each slot, -1 when empty, and the count in
 * each slot. Its statics hold the frame's first script event queue.
 */
final class FrameSet2 extends CacheNode2 {
	/** How many key packets the game tick has sent. */
	static int keyPacketCount;
	/** Last tile column of the scene (SceneBase.initScene). */
	static int lastTileX;
	/** The third server environment, after CubeMapTexture2.liveState and GlTexture.resourceTag. */
	static LiveState fallbackState = new LiveState("WIP", 2);
	int[] frameIds = {-1};
	int[] values = {0};
	/** The first of the three script event queues that the frame runs (GlVertexBuffer). */
	static ActorUpdater widgetEvents = new ActorUpdater();
	/** Whether the Direct3D toolkit can run here: its binding exists for Windows only (ToolkitLoader). */
	static final boolean isAvailable(boolean check) {
		return Platform.osName != null && Platform.osName.startsWith("win");
	}

	/** The back buffer of the plain loading screen (setFrames); FrameHolder.clearFrame drops it. */
	static java.awt.Image frameImage;

	/**
	 * Draws the plain loading screen (OverlayHandler): the text in textColour over a bar of the
	 * percent in barColour, on backColour, in the middle of the canvas. The flag is not read.
	 */
	static final void setFrames(java.awt.Color textColour, int percent, boolean flag, String text, java.awt.Color barColour,
			java.awt.Color backColour) {
		int width = FixedWidth.width;
		int height = FixedHeight.height;
		if (frameImage == null) {
			frameImage = AbstractWidget.canvas.createImage(width, height);
			if (frameImage == null)
				return;
		}
		java.awt.Graphics graphics = frameImage.getGraphics();
		graphics.setColor(backColour);
		graphics.fillRect(0, 0, width, height);
		// The bar is 304 by 34 with its frame; 100 percent fills 300 px.
		int x = width / 2 - 152;
		int y = height / 2 - 18;
		graphics.setColor(barColour);
		graphics.drawRect(x, y, 303, 33);
		graphics.fillRect(x + 2, y + 2, percent * 3, 30);
		if (text != null) {
			graphics.setColor(textColour);
			graphics.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 13));
			graphics.drawString(text, (width - graphics.getFontMetrics().stringWidth(text)) / 2, y + 22);
		}
		graphics.dispose();
		java.awt.Graphics target = AbstractWidget.canvas.getGraphics();
		if (target != null) {
			target.drawImage(frameImage, 0, 0, null);
			target.dispose();
		}
	}
}
