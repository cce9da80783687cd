// A cache that CacheFile.releaseAll empties; nothing else names it.
final class Hoard {
	static LruCache cache = new LruCache(64);
}
