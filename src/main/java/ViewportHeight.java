/** The lowest aspect of the game view that scripts allow (6202; AssetCache.drawPanel). */
final class ViewportHeight {
	static short minHeight = 1;
}
