/**
 * Frame-pacing clock of the shell loop (FrameTimer is the nanosecond one): how long to sleep before
 * the next tick, and how many ticks are due.
 */
abstract class ResourceStream {

	abstract long getElapsed(int i);

	abstract void reset(int unused);

	abstract int catchUpSteps(int i, long stepNanos);

	abstract long remainingMillis(boolean reportTimings);

	ResourceStream() {
	}
}
