/** Loads structs. */
final class StructLoader {
	/** Structs are group 26 of archive 2 (SceneRenderer2.cachedSource), one file per id. */
	static StructLoader instance = new StructLoader();
	private LruCache cache = new LruCache(64);

	final Struct get(int id, byte check) {
		Struct struct = (Struct) cache.get((long) id, -124);
		if (struct != null) {
			return struct;
		}
		struct = new Struct();
		byte[] data = SceneRenderer2.cachedSource == null ? null : SceneRenderer2.cachedSource.getFileDataOf(26, id, 1);
		if (data != null) {
			struct.decode(new ByteStream(data));
		}
		cache.put((long) id, true, struct);
		return struct;
	}
}
