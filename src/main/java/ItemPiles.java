final class ItemPiles {
	/** Ground item piles keyed by plane << 28 | world y << 14 | world x. */
	static NodeCache table = new NodeCache(4096);
}
