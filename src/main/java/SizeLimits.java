/** Zoom of the game view at its narrowest width (see AssetCache.drawPanel). */
final class SizeLimits {
	static short sizeLimit;
}
