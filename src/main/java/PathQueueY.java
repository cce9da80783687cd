/** Ring of 4096 queued y entries of PathFinder.markReachable. */
final class PathQueueY {
	static int[] entries = new int[4096];
}
