/** A message box in the middle of the game canvas, as while the toolkit or a region loads. */
final class LoadingMessage {
	static final void draw(String text, BaseRenderer font, int check, boolean border) {
		Canvas3 toolkit = LocationSpawn.activeRenderer;
		int width = font.metrics.measureWidth(250, text, null, 0) + 8;
		int height = font.metrics.measureHeight((byte) 0, 250, 0, null, text) + 8;
		int x = TileRenderer3.cullMode / 2 - width / 2;
		int y = CanvasHeight.height / 2 - height / 2;
		toolkit.fillRectBlend(x, y, width, height, 0xff000000, 0);
		if (border) {
			toolkit.drawRect(x, y, width, height, 0xffffffff, 0);
		}
		font.drawText(null, -1, height, width, text, (byte) 0, 0, 1, 0, null, null, x, 0, 1, 0xffffff, y);
	}

	static final void show(String text, BaseRenderer font, int check, boolean border) {
		draw(text, font, check, border);
	}
}
