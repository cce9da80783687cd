/** Number of entries in the scene's visible-entry table. */
final class MapBounds {
	static int entryCount;
}
