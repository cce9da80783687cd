// Two caches that CacheFile.releaseAll empties; nothing else names them.
final class Chest {
	static LruCache cache = new LruCache(64);
	static LruCache spareCache = new LruCache(64);
}
