/** How many times FileCache.interactWithNamed has acted on a player. */
final class InteractionStats {
	static int updateCount;
}
