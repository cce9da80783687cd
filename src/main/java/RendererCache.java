final class RendererCache {
	/** Fonts of interface components, by font id. */
	static LruCache objectPool = new LruCache(20);
}
