/**
 * Fonts in use: the map marker font and the font of the command line.
 */
final class FontCache {
	static FontRenderer cacheEntry;
	static BaseRenderer spriteCache;
}
