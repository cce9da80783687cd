/** The sprite archive group of the menu arrow (MenuIcons), set by CacheSetup.prepare and built by SpriteLoader.loadSprites. */
final class MenuArrowIds {
	static int groupId;
}
