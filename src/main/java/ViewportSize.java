/** The lowest zoom of the game view that scripts allow (6202; AssetCache.drawPanel). */
final class ViewportSize {
	static short minWidth = 1;
}
