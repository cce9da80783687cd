/**
 * Ticks spent in the current world-list attempt.
 */
final class WorldListTimer {
	static int ticks;
}
