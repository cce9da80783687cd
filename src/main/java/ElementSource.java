/**
 * One vertex stream of a vertex format: its elements (position, normal, colour, texture
 * coordinates) in the order they lie in each vertex.
 */
final class ElementSource {
	// A cache that CacheFile.releaseAll empties; nothing else names it.
	static LruCache cache = new LruCache(64);
	LayerType[] elements;

	ElementSource(LayerType[] elements) {
		this.elements = elements;
	}

	ElementSource(LayerType element) {
		this(new LayerType[] { element });
	}

	// The bar colour of the plain loading screen (OverlayHandler), by ByteStream.slotIndex.
	static java.awt.Color[] slotElements = { java.awt.Color.gray, java.awt.Color.gray };
}
