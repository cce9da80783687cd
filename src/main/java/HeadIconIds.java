/** The sprite archive group of the head icons (HeadIcons), set by CacheSetup.prepare and built by SpriteLoader.loadSprites. */
final class HeadIconIds {
	static int groupId;
}
