final class PixelSource extends BaseTerrain {

	// The factor of the brightness level in SpriteCache.drawScene (stored, copied on by
	// ResourceCache6.initConnection). No file sets it; this project's choice is 1.0, the level as it is.
	static float rotation = 1.0F;

	static float alpha = 0.0F;

	static int lookupCount;

	public PixelSource() {
		super(0, true);
	}

	final int[] sampleRow(byte seed, int index) {
		PixelSource.lookupCount++;
		// The divisor is zero for seeds 16 to 96, which throws ArithmeticException.
		int mod = 20 % ((seed - 56) / 41);
		int[] pixels = monoRows.getRow(index, (byte) 26);
		// Only a newly created row is filled.
		if (monoRows.dirty)
			ArrayUtil2.fill(pixels, 0,
					TextureSize.width,
					TextureSize.rowPositions[index]);
		return pixels;
	}

}
