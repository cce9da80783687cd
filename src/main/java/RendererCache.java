final class RendererCache {
	/**
	 * Fonts of interface components, by font id: the cache that TextureBuilder.clearCaches empties
	 * when a toolkit starts (TerrainRenderer.objectPool), since a font is made for its toolkit.
	 */
	static LruCache objectPool = TerrainRenderer.objectPool;
}
