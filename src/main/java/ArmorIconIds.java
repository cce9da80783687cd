/** The sprite archive group that SpriteLoader.loadSprites builds one sprite set from. */
final class ArmorIconIds {
	static int groupId;
}
