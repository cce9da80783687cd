/** The scene's ambient light level, which SpriteCache.drawScene hands to the toolkit; no file sets it, so it keeps a moderate level. */
final class AmbientLight {
	static float intensity = 0.75F;
}
