/** Running per-column sum of underlay saturation in LandscapeGrid's blend window. */
final class BlendSaturation {
	static int[] saturation;
}
