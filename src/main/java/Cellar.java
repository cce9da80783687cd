// A cache that CacheFile.releaseAll empties; nothing else names it.
final class Cellar {
	static LruCache cache = new LruCache(64);
}
