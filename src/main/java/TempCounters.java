/**
 * The world-map marker flash: tempCounterAf runs from 100 down, and the overview fades flashed
 * markers in and out over it.
 */
final class TempCounters {
	static int tempCounterAf;
}
