/** Marks for the scene's visible-entry table. */
final class EntryFlags {
	static boolean[] marked;
}
