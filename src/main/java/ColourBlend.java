/**
 * Blends two packed HSL colours (6 bits hue, 3 saturation, 7 lightness, as HslMath.computeShade
 * packs them) field by field: weight 0 gives b, 128 gives a.
 */
final class ColourBlend {
	static final int interpolate(byte check, int a, int b, int weight) {
		int inverse = 128 - weight;
		int hue = ((a >> 10 & 0x3f) * weight + (b >> 10 & 0x3f) * inverse) >> 7;
		int saturation = ((a >> 7 & 0x7) * weight + (b >> 7 & 0x7) * inverse) >> 7;
		int lightness = ((a & 0x7f) * weight + (b & 0x7f) * inverse) >> 7;
		return hue << 10 | saturation << 7 | lightness;
	}
}
