/** The sprite archive group of the hint icons (HintArrowDrawer), set by CacheSetup.prepare and built by SpriteLoader.loadSprites. */
final class HintIconIds {
	static int groupId;
}
