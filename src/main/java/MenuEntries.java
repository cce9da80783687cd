/**
 * The entries of the right-click menu being built, newest first: the first one is the default
 * action (MenuManager) and row 0. MenuCounters.seedCount counts them.
 */
final class MenuEntries {
	static ActorUpdater pool = new ActorUpdater();

	/**
	 * Adds an entry: its option and target texts, cursor and opcode, the long id of what it acts on
	 * with its two int arguments (param1 and param2), and the item id it uses, -1 for none.
	 */
	static final void add(int param2, long id, boolean priority, int param1, String option, int cursor, int opcode, String target, int itemId, boolean selectable, boolean hasIcon) {
		ChatRecord entry = new ChatRecord(option, target, cursor, opcode, itemId, id, param1, param2, selectable, hasIcon);
		entry.prev = pool.head;
		entry.next = pool.head.next;
		entry.next.prev = entry;
		entry.prev.next = entry;
		MenuCounters.seedCount++;
	}
}
