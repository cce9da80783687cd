/**
 * Font metrics, as a font's metrics file holds them: the advance of each of the 256 glyphs (one
 * unsigned byte each), then the ascent and the descent. Text is measured with its tags: <col=..>,
 * <shad=..> and their ends take no room, <img=n> takes the width of icon n, <lt> and <gt> are one
 * glyph each and <br> ends a line.
 */
final class LoginFlags {
	// The options of an interface component that decodes none (ObjectDefinition.reset): no flags, no
	// target sprite.
	static SpriteLoader2 empty = new SpriteLoader2(0, -1);
	private int[] advances = new int[256];
	int ascent;
	int descent;
	int lineHeight;

	LoginFlags(byte[] entry) {
		for (int i = 0; i < 256; i++) {
			advances[i] = entry[i] & 0xff;
		}
		ascent = entry[256] & 0xff;
		descent = entry[257] & 0xff;
		lineHeight = ascent + descent;
	}

	// The glyph that a character is drawn with: its Windows-1252 code.
	static final char glyphOf(char c) {
		return (char) (LocationSpawn.toCp1252Byte(c, 2174) & 0xff);
	}

	final int charWidth(char c) {
		return advances[glyphOf(c)];
	}

	// The width of one line; a <br> in it ends the measure.
	final int stringWidth(String text, ColorTexture[] icons) {
		if (text == null) {
			return 0;
		}
		int width = 0;
		int tagStart = -1;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '<') {
				tagStart = i;
			} else if (c == '>' && tagStart != -1) {
				String tag = text.substring(tagStart + 1, i);
				tagStart = -1;
				if (tag.equals("br")) {
					break;
				}
				width += tagWidth(tag, icons);
			} else if (tagStart == -1) {
				width += charWidth(c);
			}
		}
		return width;
	}

	final int tagWidth(String tag, ColorTexture[] icons) {
		if (tag.equals("lt")) {
			return charWidth('<');
		}
		if (tag.equals("gt")) {
			return charWidth('>');
		}
		if (tag.startsWith("img=") && icons != null) {
			int index = parseIndex(tag.substring(4));
			if (index >= 0 && index < icons.length && icons[index] != null) {
				return icons[index].getWidth();
			}
		}
		return 0;
	}

	static final int parseIndex(String digits) {
		try {
			return Integer.parseInt(digits);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	final int stringWidth(int guard, String text) {
		return stringWidth(text, null);
	}

	final int getTextWidth(int guard, String text) {
		return stringWidth(text, null);
	}

	final int stringWidth(ColorTexture[] icons, byte guard, String text) {
		return stringWidth(text, icons);
	}

	/**
	 * Breaks text into lines no wider than maxWidth (0: no limit), at <br> tags and else at the
	 * last space that fits. Every line but the last ends with "<br>". Returns the line count; the
	 * lines go to lines and their widths to lineWidths when these are given.
	 */
	final int splitLines(String text, String[] lines, int[] lineWidths, ColorTexture[] icons, int maxWidth) {
		if (text == null) {
			return 0;
		}
		int count = 0;
		int lineStart = 0;
		int width = 0;
		int lastSpace = -1;
		int widthAtSpace = 0;
		int tagStart = -1;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int advance = 0;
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
				if (tag.equals("br")) {
					count = addLine(lines, lineWidths, count, text.substring(lineStart, i + 1), width);
					lineStart = i + 1;
					width = 0;
					lastSpace = -1;
					continue;
				}
				advance = tagWidth(tag, icons);
			} else {
				advance = charWidth(c);
				if (c == ' ') {
					lastSpace = i;
					widthAtSpace = width;
				}
			}
			width += advance;
			if (maxWidth > 0 && width > maxWidth && lastSpace > lineStart) {
				count = addLine(lines, lineWidths, count, text.substring(lineStart, lastSpace) + "<br>", widthAtSpace);
				lineStart = lastSpace + 1;
				width -= widthAtSpace + charWidth(' ');
				lastSpace = -1;
			}
		}
		if (lineStart < text.length() || count == 0) {
			count = addLine(lines, lineWidths, count, text.substring(lineStart), width);
		}
		return count;
	}

	private static int addLine(String[] lines, int[] lineWidths, int count, String line, int width) {
		if (lines != null && count < lines.length) {
			lines[count] = line;
		}
		if (lineWidths != null && count < lineWidths.length) {
			lineWidths[count] = width;
		}
		return count + 1;
	}

	final int countLines(String text, ColorTexture[] icons, boolean guard, int maxWidth) {
		return splitLines(text, null, null, icons, maxWidth);
	}

	// The width of the widest line once text is broken to maxWidth.
	final int measureWidth(int maxWidth, String text, ColorTexture[] icons, int reserved) {
		int count = splitLines(text, null, null, icons, maxWidth);
		int[] widths = new int[count];
		splitLines(text, null, widths, icons, maxWidth);
		int widest = 0;
		for (int i = 0; i < count; i++) {
			if (widths[i] > widest) {
				widest = widths[i];
			}
		}
		return widest;
	}

	final int fitLines(int maxWidth, String text, ColorTexture[] icons, int reserved) {
		return measureWidth(maxWidth, text, icons, reserved);
	}

	// The height of text broken to maxWidth, lineSpacing apart (0: the font's line height).
	final int measureHeight(byte guard, int maxWidth, int lineSpacing, ColorTexture[] icons, String text) {
		return splitLines(text, null, null, icons, maxWidth) * (lineSpacing == 0 ? lineHeight : lineSpacing);
	}
}
