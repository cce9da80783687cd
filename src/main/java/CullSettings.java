/** Distance within which AssetCache.collectVisibleSprites drops an occluder. */
final class CullSettings {
	static int nearLimit;
}
