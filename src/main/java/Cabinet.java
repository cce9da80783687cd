// Two caches that CacheFile.releaseAll empties; nothing else names them.
final class Cabinet {
	static LruCache cache = new LruCache(64);
	static LruCache spareCache = new LruCache(64);
}
