/**
 * A host queued on the PingWorker; ping stays -1 until the worker has measured it.
 */
final class PingRequest extends CacheNode2 {
	String host;
	volatile int ping = -1;
	// The routers' direction grid (TileDefinition.floodFill, ObjectRouter): nonzero once visited.
	static int[][] directions = new int[128][128];

	PingRequest(String host) {
		this.host = host;
	}
}
