/** The GL model scale that TerrainRenderer puts back after drawing scaled particles (RenderContext.scale starts at 1). */
final class RenderGlobals {
	static float savedScale = 1.0F;
}
