/**
 * The game's loop cycle, one a client tick, and clock state.
 */
final class GameClock {
	static int cycle;
	static long currentTime;
	static boolean started;
	static IntCache intCache;
	static IntCache altIntCache;
}
