/** Running per-column sum of underlay lightness in LandscapeGrid's blend window. */
final class BlendLightness {
	static int[] lightness;
}
