/** The sprite (archive 8) of the menu header's ends; -1 until named, and a flat header is drawn meanwhile. */
final class IndexTracker {
	static int lastIndex = -1;
}
