/**
 * Colour packing for terrain and map smoothing.
 */
final class HslMath {

	/**
	 * Packs hue, saturation and lightness, each on a 0..255 scale, into the 16-bit HSL form: 6
	 * bits of hue at bit 10, 3 of saturation at bit 7 and 7 of lightness.
	 */
	static final int computeShade(int hue, byte check, int saturation, int lightness) {
		return (hue >> 2 & 0x3f) << 10 | (saturation >> 5 & 0x7) << 7 | lightness >> 1 & 0x7f;
	}
}
