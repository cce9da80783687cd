/** The sprite archive group that SpriteLoader.loadSprites builds one sprite set from. */
final class CombatIconIds {
	static int groupId;
}
