/**
 * The world-map overview as last rendered, redrawn while the overview keeps its size.
 */
final class MapCache {
	static ColorTexture cachedState;
}
