/**
 * The cursors of the menu's entries (-1 the default one): the options of NPCs, items and locs, and
 * examine.
 */
final class Cursors {
	static int defaultId = -1;
	static int examine = -1;
	static int walk = -1;
	static int examineEntries;
	/** The packet that acts on a player found by name (FileCache.interactWithNamed): byte, 3 shorts, byte; its opcode is a free one. */
	static TypeFactory interact = new TypeFactory(29, 8);
}
