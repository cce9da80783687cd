/**
 * Builds the primary shared colour table (PrimaryCacheData.buffer), which a toolkit takes with
 * WidgetUtil.refresh and lets go with ModelData2.releaseCaches: the RGB of each packed HSL colour
 * (6 bits hue, 3 bits saturation, 7 bits lightness), where HsvPalette's table takes the packed
 * HSV form (PingWorker.packHsl). A table still held is kept.
 */
final class SceneRebuilder {
	static final void rebuild(int check) {
		if (PrimaryCacheData.buffer != null)
			return;
		int[] table = new int[65536];
		for (int hsl = 0; hsl < 65536; hsl++) {
			// The added halves centre each hue and saturation band, as HsvPalette does.
			float hue = (hsl >> 10 & 0x3f) / 64.0F + 0.0078125F;
			float saturation = (hsl >> 7 & 0x7) / 8.0F + 0.0625F;
			float lightness = (hsl & 0x7f) / 128.0F;
			float high = lightness < 0.5F ? lightness * (1.0F + saturation) : lightness + saturation - lightness * saturation;
			float low = 2.0F * lightness - high;
			int red = (int) (channel(low, high, hue + 1.0F / 3.0F) * 256.0F);
			int green = (int) (channel(low, high, hue) * 256.0F);
			int blue = (int) (channel(low, high, hue - 1.0F / 3.0F) * 256.0F);
			table[hsl] = Math.min(red, 255) << 16 | Math.min(green, 255) << 8 | Math.min(blue, 255);
		}
		PrimaryCacheData.buffer = table;
	}

	private static float channel(float low, float high, float hue) {
		if (hue < 0.0F)
			hue++;
		if (hue > 1.0F)
			hue--;
		if (hue < 1.0F / 6.0F)
			return low + (high - low) * 6.0F * hue;
		if (hue < 0.5F)
			return high;
		if (hue < 2.0F / 3.0F)
			return low + (high - low) * (2.0F / 3.0F - hue) * 6.0F;
		return low;
	}
}
