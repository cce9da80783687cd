// A cache that CacheFile.releaseAll empties; nothing else names it.
final class Register {
	static LruCache cache = new LruCache(64);
}
