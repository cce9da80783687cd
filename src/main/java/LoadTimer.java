/** Time of the first memory check of the loading sequence, 0 before it. */
final class LoadTimer {
	static long startTime;
}
