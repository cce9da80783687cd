/** The type of ChatHandler.activeEntry, which is only ever cleared; no file names its members. */
final class ObjectPools {
	/** One of the five caches TileLayer.clearCaches empties. */
	static LruCache objectPool = new LruCache(64);
}
