/** One of the five caches TileLayer.clearCaches empties. */
final class NodeCaches {
	static LruCache cache = new LruCache(64);
}
