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

	/** A step of the game tick (GlVertexBuffer.processFrame), before the camera shake phases move on. The first commit shows only this call, so what it does is not recovered; it does nothing. */
	static final void update(int check) {
	}
}
