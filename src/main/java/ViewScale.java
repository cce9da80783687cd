/** Scaled width of the game view (see AssetCache.drawPanel). */
final class ViewScale {
	static int scaledWidth;
	/** The second texture coordinate of the last mapping call (see ViewAngles.horizontal). */
	static float scaleFactor;
}
