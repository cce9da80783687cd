/** Zoom of the game view at its widest width (see AssetCache.drawPanel). */
final class RetrySettings {
	static short retryDelay;
}
