/**
 * A particle emitter that keeps two bytes per sample in a byte buffer. createPixelData sizes the
 * buffer as the product of its three dimensions times two, then runs generation, and setSample
 * writes into that buffer, so it needs createPixelData to have run first.
 */
final class PixelBuffer3 extends ParticleEmitter {
	private byte[] pixelData;
	static ColorTexture[] sharedTiles;
	static int allocCount;
	static int drawCount;

	final byte[] createPixelData(int arg0, int arg1, int arg2, int arg3) {
		allocCount++;
		pixelData = new byte[arg0 * (arg3 * arg2) * 2];
		generate(arg2, arg3, arg0, -23747);
		if (arg1 <= 19) {
			clearTiles(-99);
		}
		return pixelData;
	}

	final void setSample(int arg0, byte arg1, byte arg2) {
		drawCount++;
		if (arg1 != 97) {
			sharedTiles = null;
		}
		int index = arg0 * 2;
		int value = 255 & arg2;
		// An int shift uses only the low five bits of its distance, so both bytes get (3 * value)
		// >> 5: for a sample of 255 that is 765 >> 5 = 23, and 0 stays 0.
		pixelData[index++] = (byte) (value * 3 >> -1098928059);
		pixelData[index] = (byte) (3 * value >> -1134481915);
	}

	public PixelBuffer3() {
		super(8, 5, 8, 8, 2, 0.1F, 0.55F, 3.0F);
	}

	public static void clearTiles(int arg0) {
		sharedTiles = null;
		if (arg0 != -14522) {
			clearTiles(-111);
		}
	}
}
