/**
 * Loads particle effector definitions (ModelData3) from group 1 of the particle archive, the one
 * Walker.loadModel reads emitters from (group 0). A missing file still gives a finished empty
 * definition, cached like the others. unitCount is the definition's id.
 */
final class RenderableLoader {
	private static LruCache cache = new LruCache(64);
	private static GroupCache archive;

	static final void setArchive(byte check, GroupCache archive) {
		RenderableLoader.archive = archive;
	}

	static final ModelData3 load(byte check, int id) {
		ModelData3 definition;
		synchronized (cache) {
			definition = (ModelData3) cache.get((long) id, -121);
		}
		if (definition != null) {
			return definition;
		}
		byte[] data;
		synchronized (archive) {
			data = archive.getFileDataOf(1, id, 1);
		}
		definition = new ModelData3();
		definition.unitCount = id;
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
