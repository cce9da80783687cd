/**
 * Ticks spent in the current stage of that request.
 */
final class StageTimer {
	static int ticks;
}
