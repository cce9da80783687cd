/**
 * A rectangle layer of a procedural texture (SceneState2.readHeader, TileLoader type 0): corners
 * x0, y0, x1, y1, an RGB colour and a style (0 filled, 1 outlined, 2 both).
 */
final class HeaderEntry extends TextureLayer {
	private int x0;
	private int y0;
	private int x1;
	private int y1;

	HeaderEntry(int x0, int y0, int x1, int y1, int colour, int style) {
		super(style != 1 ? colour : -1, style != 0 ? colour : -1);
		this.x0 = x0;
		this.y0 = y0;
		this.x1 = x1;
		this.y1 = y1;
	}

	final void applyPrimary(int height, byte check, int width) {
		int left = scale(Math.min(x0, x1), width), right = scale(Math.max(x0, x1), width);
		int top = scale(Math.min(y0, y1), height), bottom = scale(Math.max(y0, y1), height);
		for (int y = top; y < bottom; y++) {
			for (int x = left; x < right; x++) {
				plot(x, y, primaryIndex);
			}
		}
	}

	final void applySecondary(int check, int height, int width) {
		int left = scale(x0, width), right = scale(x1, width), top = scale(y0, height), bottom = scale(y1, height);
		line(left, top, right, top, secondaryIndex);
		line(right, top, right, bottom, secondaryIndex);
		line(right, bottom, left, bottom, secondaryIndex);
		line(left, bottom, left, top, secondaryIndex);
	}
}
