/**
 * Loads render-animation definitions (ObjectDefinition2) from one group of the config archive,
 * file id = definition id. Their extraTable holds the per-slot offsets and rotations that model
 * builders apply to each body part.
 */
final class TransformLoader {
	private GroupCache archive;
	private int groupId;
	private LruCache definitions = new LruCache(64);

	TransformLoader(GroupCache archive, int groupId) {
		this.archive = archive;
		this.groupId = groupId;
	}

	final ObjectDefinition2 get(int check, int id) {
		ObjectDefinition2 definition;
		synchronized (definitions) {
			definition = (ObjectDefinition2) definitions.get((long) id, -121);
		}
		if (definition != null) {
			return definition;
		}
		byte[] data;
		synchronized (archive) {
			data = archive.getFileDataOf(groupId, id, 1);
		}
		definition = new ObjectDefinition2();
		if (data != null) {
			definition.readDefinition(new ByteStream(data), -110);
		}
		synchronized (definitions) {
			definitions.put((long) id, true, definition);
		}
		return definition;
	}
}
