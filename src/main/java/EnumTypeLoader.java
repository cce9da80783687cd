/**
 * The text tables (EnumType) by id, from group 8 of the config archive (the group is this client's
 * choice: no file of the first commit names it); the recent ones are kept. A missing file gives an
 * empty table.
 */
final class EnumTypeLoader {
	private GroupCache archive;
	private LruCache tables = new LruCache(64);

	EnumTypeLoader(GameUtil game, int language, GroupCache archive) {
		this.archive = archive;
	}

	final EnumType getTable(int check, int id) {
		EnumType table;
		synchronized (tables) {
			table = (EnumType) tables.get((long) id, -121);
		}
		if (table != null) {
			return table;
		}
		byte[] data;
		synchronized (archive) {
			data = archive.getFileDataOf(8, id, 1);
		}
		table = new EnumType();
		if (data != null) {
			table.decode(new ByteStream(data));
		}
		synchronized (tables) {
			tables.put((long) id, true, table);
		}
		return table;
	}

	// What GameStateUpdater hands to Buffers.allocate when loading completes; no file of the first
	// commit sets it.
	static Object sharedPool;
}
