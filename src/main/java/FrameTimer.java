/**
 * Paces a fixed-step loop against a clock. sampleNanos keeps the last ten clock differences in a
 * ring and returns their mean. remainingMillis adds that mean to elapsedNanos and returns the
 * whole milliseconds still left before targetNanos, or 0. catchUpSteps moves targetNanos on by
 * whole steps and returns how many are due, and reset pulls elapsedNanos up to targetNanos and
 * clears the previous sample.
 */
final class FrameTimer extends ResourceStream {

	// Logic ticks run since the previous frame; the shell loop sets it before each draw.
	static int elapsedTicks;
	// Cleared when the display mode changes (PathFinder.tryPath).
	static long lastTime;
	// The left edge NodeLink.reset hands to DirtyRegions.flagVisibleRects.
	static int lastReset;

	private long targetNanos;
	private long elapsedNanos;
	private long lastSampleNanos = 0L;
	private long[] sampleHistory;
	private int sampleCount;
	private int sampleIndex;

	final long getElapsed(int i) {
		if (i != 3) {
			remainingMillis(true);
		}
		return elapsedNanos;
	}

	final void reset(int unused) {
		if (~elapsedNanos > ~targetNanos) {
			elapsedNanos += targetNanos - elapsedNanos;
		}
		if (unused != -19014) {
			sampleNanos((byte) 89);
		}
		lastSampleNanos = 0L;
	}

	final int catchUpSteps(int i, long stepNanos) {
		if (i != -65536) {
			this.lastSampleNanos = 112L;
		}
		if (~elapsedNanos > ~targetNanos) {
			// When the clock is behind the target, lastSampleNanos moves forward by the same gap,
			// so the next clock difference shrinks by the time skipped here.
			lastSampleNanos += -elapsedNanos + targetNanos;
			elapsedNanos += -elapsedNanos + targetNanos;
			targetNanos += stepNanos;
			return 1;
		}
		// One to ten steps are counted. With target 100 ms, elapsed 155 ms and a 20 ms step,
		// targets 120, 140 and 160 give 3; if ten steps still fall short, the target jumps to
		// elapsed.
		int count = 0;
		do {
			targetNanos += stepNanos;
			count++;
		} while (~count > -11 && ~targetNanos > ~elapsedNanos);

		if (~targetNanos > ~elapsedNanos) {
			targetNanos = elapsedNanos;
		}

		return count;
	}

	private final long sampleNanos(byte mode) {

		long nanos = FrameRenderer.getCurrentTime(0) * 1000000L;
		long diff = -this.lastSampleNanos + nanos;
		this.lastSampleNanos = nanos;

		// only differences within five seconds either way are kept
		if (diff > -5000000000L && ~diff > -5000000001L) {
			sampleHistory[sampleIndex] = diff;
			if (~sampleCount > -11) {
				sampleCount++;
			}

			sampleIndex = (sampleIndex - -1) % 10;
		}

		long total = 0L;
		if (mode != -126) {
			return 68L;
		}

		for (int i = 1; i <= sampleCount; i++) {
			total += sampleHistory[((-i + sampleIndex) + 10) % 10];
		}

		return total / (long) sampleCount;
	}

	final long remainingMillis(boolean reportTimings) {
		if (!reportTimings) {
			return -51L;
		}

		elapsedNanos += sampleNanos((byte) -126);
		return elapsedNanos < targetNanos ? (-elapsedNanos + targetNanos) / 1000000L : 0L;
	}

	FrameTimer() {
		sampleHistory = new long[10];
		targetNanos = 0L;
		// Starting at 1 keeps the mean from dividing by zero; the first stored sample d is
		// averaged with an empty slot, giving d/2.
		sampleCount = 1;
		sampleIndex = 0;
		elapsedNanos = 0L;
	}
}
