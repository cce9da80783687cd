/**
 * Reads a line layer of a procedural texture (TileLoader type 2). Layout: s16 x0, y0, x1, y1, u24
 * RGB colour; a line has only an outline.
 */
final class RecordDecoder extends TextureLayer {
	private int x0;
	private int y0;
	private int x1;
	private int y1;

	private RecordDecoder(int x0, int y0, int x1, int y1, int colour) {
		super(-1, colour);
		this.x0 = x0;
		this.y0 = y0;
		this.x1 = x1;
		this.y1 = y1;
	}

	static final RecordDecoder decodeRecord(ByteStream stream, int check) {
		return new RecordDecoder(stream.readShort((byte) 0), stream.readShort((byte) 0), stream.readShort((byte) 0),
				stream.readShort((byte) 0), stream.readMedium(0));
	}

	final void applyPrimary(int height, byte check, int width) {
	}

	final void applySecondary(int check, int height, int width) {
		line(scale(x0, width), scale(y0, height), scale(x1, width), scale(y1, height), secondaryIndex);
	}
}
