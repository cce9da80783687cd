/** Colour conversion. */
final class Colours {
	/**
	 * A 24-bit RGB colour as a 16-bit HSL colour: 6 bits of hue, 3 of saturation and 7 of
	 * lightness (5401).
	 */
	static final int toHsl(byte check, int rgb) {
		double r = (rgb >> 16 & 0xff) / 256.0;
		double g = (rgb >> 8 & 0xff) / 256.0;
		double b = (rgb & 0xff) / 256.0;
		double min = Math.min(r, Math.min(g, b));
		double max = Math.max(r, Math.max(g, b));
		double hue = 0.0;
		double saturation = 0.0;
		double lightness = (min + max) / 2.0;
		if (max != min) {
			saturation = lightness < 0.5 ? (max - min) / (max + min) : (max - min) / (2.0 - max - min);
			if (r == max) {
				hue = (g - b) / (max - min);
			} else if (g == max) {
				hue = 2.0 + (b - r) / (max - min);
			} else {
				hue = 4.0 + (r - g) / (max - min);
			}
		}
		hue /= 6.0;
		if (hue < 0.0) {
			hue += 1.0;
		}
		int h = (int) (hue * 64.0) & 0x3f;
		int s = Math.min(7, (int) (saturation * 8.0));
		int l = Math.min(127, (int) (lightness * 128.0));
		return h << 10 | s << 7 | l;
	}
}
