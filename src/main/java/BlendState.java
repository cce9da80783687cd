/** Whether the region's ground is built with blended tile edges (the ground blending option, StaticElementLoader). */
final class BlendState {
	static boolean enabled;
}
