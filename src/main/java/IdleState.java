/** Top edge of the game view (see AssetCache.drawPanel). */
final class IdleState {
	static int idleTicks;
}
