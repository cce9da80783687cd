/** Scaled width of the game view (see AssetCache.drawPanel). */
final class ViewScale {
	static int scaledWidth;
	/** The second angle of the last TileLayer.toViewAngles call (0..1 over a half turn, plus its offset). */
	static float scaleFactor;
}
