/**
 * A server packet type: its opcode and payload size (-1 for a size byte first, -2 for a size
 * short).
 */
final class IntCache {
	int id;
	int size;

	IntCache(int id, int size) {
		this.id = id;
		this.size = size;
	}

	// The opcode, as the protocol error report (TileDrawer.checkConnection) reads it.
	final int getState(int check) {
		return id;
	}

	final int getStatus(int check) {
		return id;
	}

	// Puts item on top of the ground item pile of world tile (x, z) on level (the zone packets of NodeLink).
	static final void put(int level, byte check, int z, int x, GroundItem item) {
		long key = level << 28 | z << 14 | x;
		ItemPile pile = (ItemPile) ItemPiles.table.get(106, key);
		if (pile == null) {
			pile = new ItemPile();
			ItemPiles.table.put(key, -1, pile);
		}
		pile.items.addFirst(item, 0);
	}
}
