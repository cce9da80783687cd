/** One of the five caches TileLayer.clearCaches empties. */
final class EntityCaches {
	static LruCache entityCache = new LruCache(64);
}
