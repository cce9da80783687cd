/**
 * The procedural program of one texture: texture operations (BaseTerrain) wired to one another,
 * one of them giving the colour and optionally one the alpha. Layout: a byte with the number of
 * operations, each operation as StatTracker.readFrames reads it, then for each operation one byte per
 * input naming the operation that feeds it, then the colour operation and the alpha operation
 * (255 for none).
 */
final class TextureProgram {
	private BaseTerrain[] operations;
	private BaseTerrain colour;
	private BaseTerrain alpha;

	TextureProgram(ByteStream in) {
		this.operations = new BaseTerrain[in.readUnsignedByte((byte) -70)];
		for(int index = 0; index < this.operations.length; ++index) {
			this.operations[index] = StatTracker.readFrames(false, in);
		}
		for(int index = 0; index < this.operations.length; ++index) {
			BaseTerrain operation = this.operations[index];
			for(int input = 0; input < operation.inputs.length; ++input) {
				operation.inputs[input] = this.operations[in.readUnsignedByte((byte) -70)];
			}
		}
		this.colour = this.operations[in.readUnsignedByte((byte) -70)];
		int alphaIndex = in.readUnsignedByte((byte) -70);
		this.alpha = alphaIndex == 255 ? null : this.operations[alphaIndex];
	}

	// ARGB pixels, width by height; brightness is the gamma applied to each channel (1.0 as made).
	// Without withAlpha, or without an alpha operation, every pixel is opaque.
	final int[] render(int width, int height, float brightness, boolean flipped, boolean withAlpha) {
		TextureSize.set(width, height);
		int[] gamma = new int[4097];
		for(int value = 0; value <= 4096; ++value) {
			gamma[value] = (int)(Math.pow(value / 4096.0, brightness) * 255.0);
		}
		int[] pixels = new int[width * height];
		for(int row = 0; row < height; ++row) {
			int[][] rgb = this.colourRow(row);
			int[] alphas = withAlpha && this.alpha != null ? this.alphaRow(row) : null;
			int offset = (flipped ? height - 1 - row : row) * width;
			for(int column = 0; column < width; ++column) {
				int a = alphas == null ? 255 : clamp(alphas[column]) * 255 / 4096;
				pixels[offset + column] = a << 24 | gamma[clamp(rgb[0][column])] << 16 | gamma[clamp(rgb[1][column])] << 8 | gamma[clamp(rgb[2][column])];
			}
		}
		return pixels;
	}

	// Red, green, blue and alpha per pixel, 0 to 1.
	final float[] renderFloat(int width, int height, float brightness, boolean flipped) {
		TextureSize.set(width, height);
		float[] pixels = new float[width * height * 4];
		for(int row = 0; row < height; ++row) {
			int[][] rgb = this.colourRow(row);
			int[] alphas = this.alpha != null ? this.alphaRow(row) : null;
			int offset = (flipped ? height - 1 - row : row) * width * 4;
			for(int column = 0; column < width; ++column) {
				for(int channel = 0; channel < 3; ++channel) {
					pixels[offset++] = (float)Math.pow(clamp(rgb[channel][column]) / 4096.0, brightness);
				}
				pixels[offset++] = alphas == null ? 1.0F : clamp(alphas[column]) / 4096.0F;
			}
		}
		return pixels;
	}

	private final int[][] colourRow(int row) {
		if(this.colour.monochrome) {
			int[] values = this.colour.sampleRow((byte) -1, row);
			return new int[][] {values, values, values};
		}
		return this.colour.sampleRows(row, (byte) -80);
	}

	private final int[] alphaRow(int row) {
		if(this.alpha.monochrome) {
			return this.alpha.sampleRow((byte) -1, row);
		}
		return this.alpha.sampleRows(row, (byte) -80)[0];
	}

	private static final int clamp(int value) {
		return value < 0 ? 0 : value > 4096 ? 4096 : value;
	}
}
