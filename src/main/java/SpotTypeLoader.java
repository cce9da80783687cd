/**
 * Loads NPC definitions (ObjectDefinition3) from the config archive the client opens as 18, and
 * holds the model and head-model caches and the model archive that the definitions build from.
 * Despite its name (and SpotRefs.spotTypes), this is the client's NPC loader.
 */
final class SpotTypeLoader extends EntityRegistry {
	static int getCount;
	int mode;
	boolean extraActionsEnabled;
	int textureProvider;
	private GroupCache configArchive;
	GroupCache modelArchive;
	private LruCache definitions = new LruCache(64);
	LruCache modelCache = new LruCache(50);
	LruCache headModelCache = new LruCache(5);

	SpotTypeLoader(GameUtil util, int mode, boolean extraActionsEnabled, GroupCache configArchive, GroupCache modelArchive) {
		this.mode = mode;
		this.extraActionsEnabled = extraActionsEnabled;
		this.configArchive = configArchive;
		this.modelArchive = modelArchive;
	}

	/** Missing file data still gives a definition with its defaults, which is cached too. */
	ObjectDefinition3 getDefinition(byte check, int id) {
		++getCount;
		ObjectDefinition3 definition;
		synchronized (this.definitions) {
			definition = (ObjectDefinition3) this.definitions.get((long) id, -124);
		}
		if (definition != null) {
			return definition;
		}

		byte[] data;
		synchronized (this.configArchive) {
			data = this.configArchive.getFileDataOf(id >>> 7, id & 127, 1);
		}

		definition = new ObjectDefinition3();
		definition.id = id;
		definition.entityRegistry = this;
		if (data != null) {
			definition.decode(-1, new ByteStream(data));
		}

		definition.finishLoad(0);
		synchronized (this.definitions) {
			this.definitions.put((long) id, true, definition);
		}
		return definition;
	}
}
