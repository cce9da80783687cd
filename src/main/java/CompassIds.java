/** The sprite archive group of the compass (SplatSprite), set by CacheSetup.prepare and built by SpriteLoader.loadSprites. */
final class CompassIds {
	static int groupId;
}
