/** Height of the game view (see AssetCache.drawPanel). */
final class InitFlags {
	static short initFlag;
}
