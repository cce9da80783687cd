/**
 * Reads an ellipse layer of a procedural texture (TileLoader type 3). Layout: s16 centre x, y, s16
 * radius x, y, u24 RGB colour, u8 style (0 filled, 1 outlined, 2 both).
 */
final class LayerReader extends TextureLayer {
	private int centreX;
	private int centreY;
	private int radiusX;
	private int radiusY;

	private LayerReader(int centreX, int centreY, int radiusX, int radiusY, int colour, int style) {
		super(style != 1 ? colour : -1, style != 0 ? colour : -1);
		this.centreX = centreX;
		this.centreY = centreY;
		this.radiusX = radiusX;
		this.radiusY = radiusY;
	}

	static final LayerReader readHeader(ByteStream stream, int check) {
		return new LayerReader(stream.readShort((byte) 0), stream.readShort((byte) 0), stream.readShort((byte) 0),
				stream.readShort((byte) 0), stream.readMedium(0), stream.readUnsignedByte((byte) 0));
	}

	final void applyPrimary(int height, byte check, int width) {
		double cx = scale(centreX, width), cy = scale(centreY, height);
		double rx = Math.max(1, scale(radiusX, width)), ry = Math.max(1, scale(radiusY, height));
		for (int y = (int) (cy - ry); y <= cy + ry; y++) {
			for (int x = (int) (cx - rx); x <= cx + rx; x++) {
				double u = (x - cx) / rx, v = (y - cy) / ry;
				if (u * u + v * v <= 1.0) {
					plot(x, y, primaryIndex);
				}
			}
		}
	}

	final void applySecondary(int check, int height, int width) {
		int cx = scale(centreX, width), cy = scale(centreY, height), rx = scale(radiusX, width), ry = scale(radiusY, height);
		int steps = 4 * Math.max(8, rx + ry);
		for (int i = 0; i < steps; i++) {
			double a = 2.0 * Math.PI * i / steps;
			plot(cx + (int) Math.round(rx * Math.cos(a)), cy + (int) Math.round(ry * Math.sin(a)), secondaryIndex);
		}
	}
}
