/** Idle time that scripts read. */
final class IdleTracker {
	/** Frames since output last went to the server (3338); mask keeps the low bits. */
	static final int get(int mask) {
		return IdleTimer.ticks & ~mask;
	}
}
