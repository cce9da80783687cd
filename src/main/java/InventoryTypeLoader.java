/** Loads inventory definitions. */
final class InventoryTypeLoader {
	/** Inventory definitions are group 5 of archive 2 (SceneRenderer2.cachedSource), one file per id. */
	private LruCache cache = new LruCache(64);

	final InventoryType get(int check, int id) {
		InventoryType type = (InventoryType) cache.get((long) id, -124);
		if (type != null) {
			return type;
		}
		type = new InventoryType();
		byte[] data = SceneRenderer2.cachedSource == null ? null : SceneRenderer2.cachedSource.getFileDataOf(5, id, 1);
		if (data != null) {
			type.decode(new ByteStream(data));
		}
		cache.put((long) id, true, type);
		return type;
	}
}
