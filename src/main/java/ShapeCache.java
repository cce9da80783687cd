final class ShapeCache {
	/** Clip shapes built from interface components' sprites, by component model key. */
	static LruCache shapes = new LruCache(10);
}
