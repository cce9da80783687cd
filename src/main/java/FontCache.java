/**
 * Fonts in use: the map marker font and the font of the command line.
 */
final class FontCache {
	static FileLoader cacheEntry;
	static BaseRenderer spriteCache;
}
