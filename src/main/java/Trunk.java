// A cache that CacheFile.releaseAll empties; nothing else names it.
final class Trunk {
	static LruCache cache = new LruCache(64);
}
