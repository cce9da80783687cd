// A cache that CacheFile.releaseAll empties; nothing else names it.
final class Shelf {
	static LruCache cache = new LruCache(64);
}
