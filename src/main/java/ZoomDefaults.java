/** Zoom of the game view at a height of 434 and more (script 6200; AssetCache.drawPanel). */
final class ZoomDefaults {
	static short fixedFar = 205;
}
