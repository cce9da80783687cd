/** The sprite archive group of the click cross (NullOutputStream.cacheArray), set by CacheSetup.prepare and built by SpriteLoader.loadSprites. */
final class CrossSpriteIds {
	static int groupId;
}
