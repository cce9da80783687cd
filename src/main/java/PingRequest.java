/**
 * A host queued on the PingWorker; ping stays -1 until the worker has measured it.
 */
final class PingRequest extends CacheNode2 {
	String host;
	volatile int ping = -1;
	// The routers' direction grid (TileDefinition.floodFill, ObjectRouter): nonzero once visited.
	static int[][] directions = new int[128][128];

	// Clears the routers' direction grid (LinkedNode2.resetState).
	static final void clearAll(int check) {
		for (int x = 0; x < directions.length; x++) {
			for (int y = 0; y < directions[x].length; y++) {
				directions[x][y] = 0;
			}
		}
	}

	PingRequest(String host) {
		this.host = host;
	}
}
