/** The sprite archive group that SpriteLoader.loadSprites builds one sprite set from. */
final class HitsplatIds {
	static int groupId;
}
