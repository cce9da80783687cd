/**
 * Draws a box of text from LineBuffer.lines, and only when background is true. It draws a fill and
 * a border around the given number of lines, skipping each when its colour is 0. It then draws
 * each line in the text colour, or in the highlight colour for a highlighted tileCache unless that
 * colour is -1, moving down one line height per line.
 */
final class MenuRenderer {

	static final void drawMenuLines(int width, int lines, Canvas3 canvas, CharTable font, TileCache tileCache, int startY, FileLoader graphics, boolean background) {
		int tick = client.flowFlag;
		drawCalls++;
		if(background) {
			// The box is width + 10 wide around tileWidth: tileWidth 200 and width 100 give x from
			// 145 to 255.
			int baseX = tileCache.tileWidth - width / 2 - 5;
			int top = 2 + startY;
			if(~font.fillColor != -1) {
				canvas.fillRect(top, width - -10, 1 + -top + startY + lines * graphics.lineHeight(), baseX, font.fillColor, 106);
			}

			if(font.borderColor != 0) {
				canvas.drawRectangle(width + 10, -4, top, font.borderColor, baseX, 1 + (graphics.lineHeight() * lines + (startY - top)));
			}

			int color = font.textColor;
			if(tileCache.highlighted && font.highlightColor != -1) {
				color = font.highlightColor;
			}

			int line = 0;
			boolean checkBound = tick == 0;

			while(true) {
				if(checkBound) {
					if(lines <= line) {
						return;
					}

					checkBound = false;
				}
				else {
					String text = LineBuffer.lines[line];
					// Every line but the last loses its final four characters.
					if(~(lines - 1) < ~line) {
						text = text.substring(0, text.length() - 4);
					}

					graphics.drawString(canvas, text, tileCache.tileWidth, startY, color, true);
					startY += graphics.lineHeight();
					++line;
					checkBound = true;
				}
			}

		}
	}

	static long lastFrameTime = 0L;
	static int lineCount = 0;
	static int drawCalls = 0;
}
