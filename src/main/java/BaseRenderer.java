/**
 * A font as a toolkit draws it (Canvas3.createPolygonBatch makes it): its glyphs drawn by the
 * toolkit's own means, laid out here by the metrics. Text is drawn with its baseline at y and its
 * tags applied: <col=rrggbb> and </col>, <shad=rrggbb> and </shad>, <img=n> (icon n, raised by
 * iconOffsets[n]), <lt>, <gt>; <br> breaks paragraphs. A shadow colour of -1 draws no shadow.
 */
abstract class BaseRenderer {
	/** Width of a menu entry's label in the menu font. */
	static final int measureEntry(ChatRecord entry, int check) {
		return SizedHolder.sharedHandle.getTextWidth(-23728, RsaKeyHolder.formatDisplayName(99, entry));
	}
	Canvas3 toolkit;
	LoginFlags metrics;

	BaseRenderer(Canvas3 toolkit, LoginFlags metrics) {
		this.toolkit = toolkit;
		this.metrics = metrics;
	}

	// Draws glyph ch with the top left of its cell at (x, y).
	abstract void drawGlyph(char ch, int x, int y, int color, boolean shadow);

	// The same, keeping only the pixels inside the rows of clip placed at (clipX, clipY).
	abstract void drawGlyph(char ch, int x, int y, int color, boolean shadow, ClipShape clip, int clipX, int clipY);

	// One line of text; returns the x after it.
	final int drawLine(String text, int x, int y, int color, int shadow, ColorTexture[] icons, int[] iconOffsets, ClipShape clip, int clipX, int clipY) {
		if (text == null) {
			return x;
		}
		int textColor = color;
		int shadowColor = shadow;
		int top = y - metrics.ascent;
		int tagStart = -1;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '<') {
				tagStart = i;
				continue;
			}
			if (tagStart != -1) {
				if (c != '>') {
					continue;
				}
				String tag = text.substring(tagStart + 1, i);
				tagStart = -1;
				if (tag.startsWith("col=")) {
					textColor = color & 0xff000000 | parseColor(tag.substring(4), color);
				} else if (tag.equals("/col")) {
					textColor = color;
				} else if (tag.startsWith("shad=")) {
					shadowColor = color & 0xff000000 | parseColor(tag.substring(5), shadow);
				} else if (tag.equals("/shad")) {
					shadowColor = shadow;
				} else if (tag.equals("lt") || tag.equals("gt")) {
					x = drawChar(tag.equals("lt") ? '<' : '>', x, top, textColor, shadowColor, clip, clipX, clipY);
				} else if (tag.startsWith("img=") && icons != null) {
					int index = LoginFlags.parseIndex(tag.substring(4));
					if (index >= 0 && index < icons.length && icons[index] != null) {
						ColorTexture icon = icons[index];
						int iconY = y - icon.getHeight() - (iconOffsets != null && index < iconOffsets.length ? iconOffsets[index] : 0);
						if (clip == null) {
							icon.draw(x, iconY, icon.getWidth(), icon.getHeight());
						} else {
							icon.drawClipped(x, iconY, clip, clipX, clipY);
						}
						x += icon.getWidth();
					}
				}
				continue;
			}
			x = drawChar(c, x, top, textColor, shadowColor, clip, clipX, clipY);
		}
		return x;
	}

	private int drawChar(char c, int x, int top, int color, int shadow, ClipShape clip, int clipX, int clipY) {
		char glyph = LoginFlags.glyphOf(c);
		if (shadow != -1) {
			if (clip == null) {
				drawGlyph(glyph, x + 1, top + 1, shadow, true);
			} else {
				drawGlyph(glyph, x + 1, top + 1, shadow, true, clip, clipX, clipY);
			}
		}
		if (clip == null) {
			drawGlyph(glyph, x, top, color, false);
		} else {
			drawGlyph(glyph, x, top, color, false, clip, clipX, clipY);
		}
		return x + metrics.charWidth(c);
	}

	private static int parseColor(String hex, int fallback) {
		try {
			return Integer.parseInt(hex, 16) & 0xffffff;
		} catch (NumberFormatException e) {
			return fallback & 0xffffff;
		}
	}

	final void drawString(String text, int guard, int x, int color, int y, int shadow) {
		drawLine(text, x, y, color, shadow, null, null, null, 0, 0);
	}

	final void drawText(int x, int shadow, String text, int y, int color, int guard) {
		drawLine(text, x, y, color, shadow, null, null, null, 0, 0);
	}

	final void drawFormatted(int x, int y, String text, ColorTexture[] icons, int[] iconOffsets, int color, byte guard, int shadow) {
		drawLine(text, x, y, color, shadow, icons, iconOffsets, null, 0, 0);
	}

	/**
	 * A paragraph in the box at (x, y), width by height: broken to the width, aligned by alignX
	 * and alignY (0 left or top, 1 centre, 2 right or bottom), lines lineSpacing apart (0: the
	 * font's line height). Colours are opaque RGB here. Returns the number of lines.
	 */
	final int drawText(ColorTexture[] icons, int shadow, int height, int width, String text, byte guard, int clipX, int alignX, int clipY, ClipShape clip, int[] iconOffsets, int x, int lineSpacing, int alignY, int color, int y) {
		if (text == null) {
			return 0;
		}
		int spacing = lineSpacing == 0 ? metrics.lineHeight : lineSpacing;
		color |= 0xff000000;
		if (shadow != -1) {
			shadow |= 0xff000000;
		}
		int count = metrics.splitLines(text, null, null, icons, width);
		String[] lines = new String[count];
		int[] widths = new int[count];
		metrics.splitLines(text, lines, widths, icons, width);
		int lineY = y + metrics.ascent;
		if (alignY == 1) {
			lineY += (height - count * spacing) / 2;
		} else if (alignY == 2) {
			lineY += height - count * spacing;
		}
		for (int i = 0; i < count; i++) {
			int lineX = x;
			if (alignX == 1) {
				lineX += (width - widths[i]) / 2;
			} else if (alignX == 2) {
				lineX += width - widths[i];
			}
			drawLine(lines[i], lineX, lineY, color, shadow, icons, iconOffsets, clip, clipX, clipY);
			lineY += spacing;
		}
		return count;
	}
}
