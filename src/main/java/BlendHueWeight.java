/** Running per-column sum of underlay weight in LandscapeGrid's blend window. */
final class BlendHueWeight {
	static int[] weight;
}
