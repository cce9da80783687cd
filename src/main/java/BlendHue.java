/** Running per-column sum of underlay hue in LandscapeGrid's blend window. */
final class BlendHue {
	static int[] hue;
}
