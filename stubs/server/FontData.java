package server;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * The stand-in's fonts: three, each with its metrics in archive 13 and its glyphs in archives 32
 * (the loading screen's, read before archive 8 is in) and 8, under the same group id and name in
 * all three. The client reads their ids by these names (DefaultsInit.init). Metrics and glyphs
 * are the JDK's own sans-serif font's, not art of the original product.
 */
final class FontData {
	/** Group ids and names of the fonts (DefaultsInit.init reads the ids by these names). */
	static final int SMALL = 0;
	static final int PLAIN = 1;
	static final int BOLD = 2;
	static final String[] NAMES = {"small font", "plain font", "bold font"};

	static void write(GameData data) {
		Font[] fonts = {new Font(Font.SANS_SERIF, Font.PLAIN, 11), new Font(Font.SANS_SERIF, Font.PLAIN, 12), new Font(Font.SANS_SERIF, Font.BOLD, 12)};
		for (int id = 0; id < fonts.length; id++) {
			byte[][] font = font(fonts[id]);
			data.put(13, id, NAMES[id], font[0]);
			data.put(32, id, NAMES[id], font[1]);
			data.put(8, id, NAMES[id], font[1]);
		}
	}

	/**
	 * The metrics (LoginFlags: the advance of each of the 256 Windows-1252 codes, then the ascent
	 * and the descent, a byte each) and the glyphs (IndexedSprite.decodeFrames: one frame a code,
	 * as high as a line, drawn from its top, where each pixel of index 1 is painted in the
	 * text's colour).
	 */
	private static byte[][] font(Font font) {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		graphics.setFont(font);
		FontMetrics metrics = graphics.getFontMetrics();
		int ascent = metrics.getAscent();
		int height = ascent + metrics.getDescent();
		byte[] advances = new byte[258];
		byte[][] glyphs = new byte[256][];
		int[] widths = new int[256];
		for (int code = 0; code < 256; code++) {
			String text = new String(new byte[] {(byte) code}, Charset.forName("windows-1252"));
			boolean shown = code >= 32 && font.canDisplay(text.charAt(0)) && !Character.isISOControl(text.charAt(0));
			widths[code] = shown ? metrics.stringWidth(text) : 0;
			advances[code] = (byte) widths[code];
			glyphs[code] = new byte[widths[code] * height];
			if (widths[code] > 0) {
				graphics.setComposite(AlphaComposite.Clear);
				graphics.fillRect(0, 0, 64, 64);
				graphics.setComposite(AlphaComposite.SrcOver);
				graphics.setColor(Color.WHITE);
				graphics.drawString(text, 0, ascent);
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < widths[code]; x++) {
						glyphs[code][y * widths[code] + x] = (byte) ((image.getRGB(x, y) >>> 24) > 127 ? 1 : 0);
					}
				}
			}
		}
		graphics.dispose();
		advances[256] = (byte) ascent;
		advances[257] = (byte) metrics.getDescent();
		int[] heights = new int[256];
		Arrays.fill(heights, height);
		return new byte[][] {advances, LoadingData.sprites(new int[] {0xffffff}, widths, heights, glyphs)};
	}
}
