/** Inventory slot reads. */
final class SlotQuery {
	/**
	 * The item id in slot of the inventory, -1 when the slot or the inventory is empty (3301, 3313:
	 * the script pushes the inventory, then the slot, as 3302 reads them).
	 */
	static final int count(int slot, int inventory, int empty, boolean alternate) {
		FrameSet2 items = DefinitionStore.lookup(inventory, alternate, 27628);
		if (items == null || slot < 0 || slot >= items.frameIds.length) {
			return empty;
		}
		return items.frameIds[slot];
	}
}
