/** Scaled width of the game view (see AssetCache.drawPanel). */
final class ViewScale {
	static int scaledWidth;
}
