/**
 * The world list as the ping loop (GlVertexBuffer) and the world cursor (ResourceCache.nextEntry)
 * read it: an entry's title is its host and index its ping, -1 until measured.
 */
final class JobQueue {
	/** Whether the worlds are being pinged. */
	static boolean enabled;
	static RouteState[] pendingJobs = new RouteState[0];
}
