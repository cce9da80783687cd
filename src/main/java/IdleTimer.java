/**
 * Frames since output was last flushed to the game connection; past 50 an idle packet goes out.
 */
final class IdleTimer {
	static int ticks;
}
