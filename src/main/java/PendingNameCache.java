/** The fonts with metrics that FileCache.loadModelCached has made, by font id. */
final class PendingNameCache {
	static LruCache table = new LruCache(20);
}
