/** The sprite archive group of the minimap flag (FlagSprites), set by CacheSetup.prepare and built by SpriteLoader.loadSprites. */
final class FlagSpriteIds {
	static int groupId;
}
