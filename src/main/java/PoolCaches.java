/** One of the five caches TileLayer.clearCaches empties. */
final class PoolCaches {
	static LruCache pool = new LruCache(64);
}
