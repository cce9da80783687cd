/** Largest zoom of the game view (see AssetCache.drawPanel). */
final class ZoomCaps {
	static short maximum;
}
