/** The sprite archive group of the minimap dots (MinimapSprites), set by CacheSetup.prepare and built by SpriteLoader.loadSprites. */
final class MinimapDotIds {
	static int groupId;
}
