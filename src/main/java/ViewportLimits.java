/** The highest aspect of the game view that scripts allow (6202; AssetCache.drawPanel). */
final class ViewportLimits {
	static short maxHeight = 32767;
}
