// A cache that CacheFile.releaseAll empties; nothing else names it.
final class Archive {
	static LruCache cache = new LruCache(64);
}
