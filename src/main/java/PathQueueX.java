/** Ring of 4096 queued x entries of PathFinder.markReachable. */
final class PathQueueX {
	static int[] entries = new int[4096];
}
