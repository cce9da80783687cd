/**
 * The game's tick and time counters.
 */
final class GameClock {
	static int cycle;
	static int ticks;
	static int tick;
	static int time;
	static int timeBase;
	static long currentTime;
	static boolean started;
}
