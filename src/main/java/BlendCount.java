/** Running per-column sum of underlay count in LandscapeGrid's blend window. */
final class BlendCount {
	static int[] count;
}
