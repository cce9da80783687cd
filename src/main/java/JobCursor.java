/** The next entry of JobQueue.pendingJobs that ResourceCache.nextEntry hands out. */
final class JobCursor {
	static int index;
}
