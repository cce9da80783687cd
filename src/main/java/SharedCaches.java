// A server packet type of TextureLoader.getLookupTable whose opcode and size no code names.
final class SharedCaches {
	static IntCache intCache;
	/** One of the five caches TileLayer.clearCaches empties. */
	static LruCache sharedCache = new LruCache(64);
}
