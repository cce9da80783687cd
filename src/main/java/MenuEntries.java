/**
 * The entries of the right-click menu being built, oldest first: row 0, which the menu draws
 * lowest (RenderPipeline), is the first, and the newest, drawn at the top, is the default action
 * (DefinitionCache.click), as the options added last to first (MenuManager) put the first option
 * above the others. MenuCounters.seedCount counts them.
 */
final class MenuEntries {
	static ActorUpdater pool = new ActorUpdater();

	/**
	 * Adds an entry: its option and target texts, cursor and opcode, the long id of what it acts on
	 * with its two int arguments (param1 and param2), and the item id it uses, -1 for none.
	 */
	static final void add(int param2, long id, boolean priority, int param1, String option, int cursor, int opcode, String target, int itemId, boolean selectable, boolean hasIcon) {
		ChatRecord entry = new ChatRecord(option, target, cursor, opcode, itemId, id, param1, param2, selectable, hasIcon);
		pool.addLast(entry, 0);
		MenuCounters.seedCount++;
	}
}
