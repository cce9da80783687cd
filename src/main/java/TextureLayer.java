/**
 * A vector layer of a procedural texture (TileLoader): a shape drawn into the rows that
 * StreamPump.setGlobalTable handed over. Coordinates run 0..4096 across the texture. primaryIndex
 * is the fill colour and secondaryIndex the outline colour (RGB), -1 where the layer has none.
 */
abstract class TextureLayer {
	static int[][] rows;
	/** Where the texture's 0, 0 falls in rows (ActorLink.configure). */
	static int originX;
	static int originY;
	int primaryIndex;
	int secondaryIndex;

	TextureLayer(int primaryIndex, int secondaryIndex) {
		this.primaryIndex = primaryIndex;
		this.secondaryIndex = secondaryIndex;
	}

	/** Fills the shape only. */
	abstract void applyPrimary(int height, byte check, int width);

	/** Fills the shape and then outlines it. */
	final void applyBoth(int width, int check, int height) {
		applyPrimary(height, (byte) 0, width);
		applySecondary(0, height, width);
	}

	/** Outlines the shape only. */
	abstract void applySecondary(int check, int height, int width);

	static final int scale(int value, int size) {
		return value * size >> 12;
	}

	static final void plot(int x, int y, int colour) {
		x += originX;
		y += originY;
		if (rows != null && y >= 0 && y < rows.length && x >= 0 && x < rows[y].length) {
			rows[y][x] = colour;
		}
	}

	/** A line in pixels, end points included. */
	static final void line(int x0, int y0, int x1, int y1, int colour) {
		int dx = Math.abs(x1 - x0), dy = Math.abs(y1 - y0);
		int steps = Math.max(dx, dy);
		for (int i = 0; i <= steps; i++) {
			plot(x0 + (steps == 0 ? 0 : (x1 - x0) * i / steps), y0 + (steps == 0 ? 0 : (y1 - y0) * i / steps), colour);
		}
	}

	/** Fills the polygon of the pixel points xs, ys by scanlines (even-odd rule). */
	static final void fillPolygon(int[] xs, int[] ys, int colour) {
		if (rows == null) {
			return;
		}
		for (int y = 0; y < rows.length; y++) {
			int[] crossings = new int[xs.length];
			int count = 0;
			for (int i = 0; i < xs.length; i++) {
				int j = (i + 1) % xs.length;
				if (ys[i] <= y && ys[j] > y || ys[j] <= y && ys[i] > y) {
					crossings[count++] = xs[i] + (y - ys[i]) * (xs[j] - xs[i]) / (ys[j] - ys[i]);
				}
			}
			java.util.Arrays.sort(crossings, 0, count);
			for (int k = 0; k + 1 < count; k += 2) {
				for (int x = crossings[k]; x < crossings[k + 1]; x++) {
					plot(x, y, colour);
				}
			}
		}
	}
}
