/** Whether the region's ground is built for fog (StaticElementLoader, LandscapeGrid.applyLighting). */
final class FogState {
	static boolean enabled;
}
