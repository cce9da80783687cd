/** The second archive that holds the SharedTable ids: the glyph sprites that FileCache builds a font from. */
final class SecondaryStore {
	static GroupCache cache;
}
