import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A label font of the world map, made from the platform's sans-serif font at a pixel size: each
 * character of table is rasterised (anti-aliased) into a glyph of the toolkit's font, the other
 * glyphs stay blank. Text is drawn with its baseline at y.
 */
final class FileLoader {
	private BaseRenderer font;
	private LoginFlags metrics;

	FileLoader(Canvas3 canvas, int size, boolean bold, char[] table) {
		Font awtFont = new Font("SansSerif", bold ? Font.BOLD : Font.PLAIN, size);
		Graphics2D scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
		FontMetrics fm = scratch.getFontMetrics(awtFont);
		scratch.dispose();
		int ascent = fm.getAscent();
		int descent = fm.getDescent();
		byte[] entry = new byte[258];
		entry[256] = (byte) ascent;
		entry[257] = (byte) descent;
		IndexedSprite[] glyphs = new IndexedSprite[256];
		for (int code = 0; code < 256; code++) {
			IndexedSprite glyph = new IndexedSprite();
			glyph.width = 1;
			glyph.height = 1;
			glyph.palette = new int[] { 0, 0xffffff };
			glyph.pixels = new byte[1];
			glyph.alphaPixels = new byte[1];
			glyphs[code] = glyph;
		}
		for (int i = 0; table != null && i < table.length; i++) {
			char c = table[i];
			int code = LoginFlags.glyphOf(c);
			int advance = Math.min(fm.charWidth(c), 255);
			entry[code] = (byte) advance;
			if (advance <= 0) {
				continue;
			}
			int width = advance + 2;
			int height = ascent + descent;
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g.setFont(awtFont);
			g.setColor(Color.WHITE);
			g.drawString(String.valueOf(c), 0, ascent);
			g.dispose();
			IndexedSprite glyph = glyphs[code];
			glyph.width = width;
			glyph.height = height;
			glyph.pixels = new byte[width * height];
			glyph.alphaPixels = new byte[width * height];
			for (int p = 0; p < width * height; p++) {
				int coverage = image.getRGB(p % width, p / width) & 0xff;
				glyph.alphaPixels[p] = (byte) coverage;
				glyph.pixels[p] = (byte) (coverage != 0 ? 1 : 0);
			}
		}
		metrics = new LoginFlags(entry);
		font = canvas.createPolygonBatch(metrics, glyphs, true);
	}

	final int lineHeight() {
		return metrics.lineHeight;
	}

	final int getLineHeight() {
		return metrics.lineHeight;
	}

	final int getDescent() {
		return metrics.descent;
	}

	final int getStringWidth(String text) {
		return metrics.stringWidth(text, null);
	}

	// RGB colour; a shadow falls one pixel down and right in black.
	final void drawString(Canvas3 canvas, String text, int x, int y, int color, boolean shadow) {
		font.drawString(text, 0, x, color | 0xff000000, y, shadow ? 0xff000000 : -1);
	}

	final void drawCentered(Canvas3 canvas, String text, int x, int y, int color, boolean shadow) {
		drawString(canvas, text, x - getStringWidth(text) / 2, y, color, shadow);
	}

	// The first length bytes of a file.
	static final byte[] read(File file, int guard, int length) {
		try {
			RandomAccessFile in = new RandomAccessFile(file, "r");
			try {
				byte[] data = new byte[length];
				in.readFully(data);
				return data;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
