/** The sprite archive group that SpriteLoader.loadSprites builds one sprite set from. */
final class OrbIds {
	static int groupId;
}
