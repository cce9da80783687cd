/**
 * Holds a byte pixel buffer whose entries are written as duplicated pairs.
 */
final class TextureBuffer extends MinimapRenderer {

	private byte[] pixels;
	
	static int createCount;
	
	static int writeCount;

	static IntCache cache4 = new IntCache(58, 7);

	static int allocations;
	
	final void writeByte(byte value, int pos, int token) {
		if (token != 768203713)
			cache4 = null;
		writeCount++;
		// The shift count reduces to 1, so 100 becomes 50 + 127 = 177; results span 127 to 254
		// before the byte cast.
		value = (byte) ((0x7f & value >> -422509375) + 127);
		int i = pos * 2;
		this.pixels[i++] = value;
		this.pixels[i] = value;
	}

	public TextureBuffer() {
		super(12, 5, 16, 2, 2, 0.45F);
	}

	final byte[] allocatePixels(int width, int height, int x, byte token) {
		if (token != 66)
			pixels = null;
		allocations++;
		// The size is width × height × x × 2, matching the two slots at pos * 2 that writeByte
		// fills.
		pixels = new byte[(width * height) * 2 * x];
		generate(width, x, height, -23747);
		return pixels;
	}

	
	static int frameIndex = 0;

	public static void clearCache(int b) {
		if (b != -9027)
			return;
		cache4 = null;
	}
}
