/**
 * A quadrilateral layer of a procedural texture (GroupCache.readIndexEntry, TileLoader type 1):
 * four corners in order, a colour (RGB 5-6-5) and a style (0 filled, 1 outlined, 2 both).
 */
final class IndexEntry extends TextureLayer {
	private int[] xs;
	private int[] ys;

	IndexEntry(int x0, int y0, int x1, int y1, int x2, int y2, int x3, int y3, int colour, int style) {
		super(style != 1 ? rgb(colour) : -1, style != 0 ? rgb(colour) : -1);
		xs = new int[] {x0, x1, x2, x3};
		ys = new int[] {y0, y1, y2, y3};
	}

	private static int rgb(int colour) {
		return (colour >> 11 & 0x1f) * 255 / 31 << 16 | (colour >> 5 & 0x3f) * 255 / 63 << 8 | (colour & 0x1f) * 255 / 31;
	}

	final void applyPrimary(int height, byte check, int width) {
		int[] px = new int[4], py = new int[4];
		for (int i = 0; i < 4; i++) {
			px[i] = scale(xs[i], width);
			py[i] = scale(ys[i], height);
		}
		fillPolygon(px, py, primaryIndex);
	}

	final void applySecondary(int check, int height, int width) {
		for (int i = 0; i < 4; i++) {
			int j = (i + 1) & 3;
			line(scale(xs[i], width), scale(ys[i], height), scale(xs[j], width), scale(ys[j], height), secondaryIndex);
		}
	}
}
