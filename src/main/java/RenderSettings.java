/** The toolkit brightness that TileSceneRenderer puts back after drawing particles at full brightness. */
final class RenderSettings {
	static float savedBrightness = 1.0F;
}
