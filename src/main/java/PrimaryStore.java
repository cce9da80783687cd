/** The first archive that holds the SharedTable ids: the font metrics that FileCache builds a font from. */
final class PrimaryStore {
	static GroupCache cache;
}
