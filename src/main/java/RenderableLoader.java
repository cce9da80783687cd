/**
 * Loads particle effector definitions (ModelData3) from group 1 of the particle archive that
 * Walker.loadModel reads emitters from (group 0). A missing file still gives a finished empty
 * definition, cached like the others.
 */
final class RenderableLoader {
	private static LruCache cache = new LruCache(64);

	static final ModelData3 load(byte check, int id) {
		ModelData3 definition;
		synchronized (cache) {
			definition = (ModelData3) cache.get((long) id, -121);
		}
		if (definition != null) {
			return definition;
		}
		byte[] data;
		synchronized (Walker.groupCache) {
			data = Walker.groupCache.getFileDataOf(1, id, 1);
		}
		definition = new ModelData3();
		if (data != null) {
			definition.readFields(new ByteStream(data), (byte) 16);
		}
		definition.recompute(true);
		synchronized (cache) {
			cache.put((long) id, true, definition);
		}
		return definition;
	}
}
