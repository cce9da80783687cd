/** Account staff level, and inventory totals. */
final class Input2 {
	/** The staff level of the account (0 a player); staff may use the debug keys and chat while muted. */
	static int privilegeLevel;
	/** A level that scripts read when it is 2 or more (3316). */
	static int level;

	/** The total count of item id in the inventory (3303, 3315: the script pushes the inventory, then the item). */
	static final int count(int inventory, byte check, int id, boolean alternate) {
		FrameSet2 items = DefinitionStore.lookup(inventory, alternate, 27628);
		if (items == null) {
			return 0;
		}
		int total = 0;
		for (int slot = 0; slot < items.frameIds.length; slot++) {
			if (items.frameIds[slot] == id) {
				total += items.values[slot];
			}
		}
		return total;
	}
}
