/** Loads the value tables that scripts read (3400-3411). */
final class ConfigIndex {
	/** The value tables of archive 17 (ResetState.archive17): group id >>> 8, file id & 255. */
	static ConfigIndex stores = new ConfigIndex();
	private LruCache cache = new LruCache(64);

	/** Table id, decoded once; a missing file gives an empty table. */
	final ConfigStore get(int check, int id) {
		ConfigStore table = (ConfigStore) cache.get((long) id, -124);
		if (table != null) {
			return table;
		}
		table = new ConfigStore();
		byte[] data = ResetState.archive17 == null ? null : ResetState.archive17.getFileDataOf(id >>> 8, id & 255, 1);
		if (data != null) {
			table.decode(new ByteStream(data));
		}
		cache.put((long) id, true, table);
		return table;
	}
}
