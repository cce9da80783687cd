/**
 * The cursors of the menu's entries (-1 the default one): the options of NPCs, items and locs, and
 * examine.
 */
final class Cursors {
	static int defaultId = -1;
	static int examine = -1;
	static int examineEntries;
}
