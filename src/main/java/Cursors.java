/**
 * The cursors of the menu's entries (-1 the default one): the options of NPCs, items and locs, and
 * examine.
 */
final class Cursors {
	static int defaultId = -1;
	static int examine = -1;
	static int walk = -1;
	static int examineEntries;
	/** The packet that acts on a player found by name (FileCache.interactWithNamed). */
	static TypeFactory interact;
}
