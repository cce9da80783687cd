/** Zoom of the game view at a height of 334 (script 6200; AssetCache.drawPanel). */
final class ZoomSettings {
	static short fixedNear = 256;
}
