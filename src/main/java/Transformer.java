/**
 * Abstract CacheNode transform with a static LruCache built with 5 and two counters; clearCache
 * nulls the cache.
 */
abstract class Transformer {
    static int lastIndex;
    static int usageCount;
    static LruCache cache = new LruCache(5);
    abstract CacheNode transform(CacheNode node, boolean flag);
    public static void clearCache(int guard) {
        cache = null;
        if (guard != 5) {
            clearCache(87);
        }
    }
}
