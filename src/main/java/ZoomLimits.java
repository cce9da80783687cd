/** Zoom limits of the game view (see AssetCache.drawPanel); resizableNear is set by scripts. */
final class ZoomLimits {
	static short minimum;
	static short resizableNear = 256;
}
