/**
 * Loads loc definitions (ObjectDefinition4) from the config archive the client opens as 16, and
 * holds the caches and the model archive that the definitions build their models from. Despite
 * its name (and NpcRefs.npcTypes), the client hands it to the map renderer as the loc loader.
 */
final class NpcTypeLoader {
	static int getCount;
	static int resizeCount;
	static int enableCount;
	int mode;
	boolean extraOptionsEnabled;
	/** Whether the opcode 5 section is read before the model sets. */
	boolean skipDataFirst;
	int modelSettings;
	int sizeHint;
	private GroupCache configArchive;
	GroupCache modelArchive;
	private LruCache definitions = new LruCache(64);
	LruCache modelCache = new LruCache(500);
	LruCache worldModelCache = new LruCache(30);
	LruCache effectModelCache = new LruCache(50);

	NpcTypeLoader(GameUtil util, int mode, boolean extraOptionsEnabled, GroupCache configArchive, GroupCache modelArchive) {
		this.mode = mode;
		this.extraOptionsEnabled = extraOptionsEnabled;
		this.configArchive = configArchive;
		this.modelArchive = modelArchive;
		if (this.configArchive != null) {
			int lastGroup = this.configArchive.getGroupCount((byte) 89) - 1;
			// 256 files in every group but the last.
			this.sizeHint = this.configArchive.getFileCount(lastGroup, 0) + lastGroup * 256;
		}
	}

	/** Missing file data still gives a definition with its defaults, which is cached too. */
	ObjectDefinition4 get(int id, byte check) {
		++getCount;
		ObjectDefinition4 definition;
		synchronized (this.definitions) {
			definition = (ObjectDefinition4) this.definitions.get((long) id, -124);
		}
		if (definition != null) {
			return definition;
		}

		byte[] data;
		synchronized (this.configArchive) {
			data = this.configArchive.getFileDataOf(id >>> 8, id & 255, 1);
		}

		definition = new ObjectDefinition4();
		definition.id = id;
		definition.resourceCache = this;
		if (data != null) {
			definition.readOpcodes(new ByteStream(data), -1);
		}

		definition.updateDerived(0);
		synchronized (this.definitions) {
			this.definitions.put((long) id, true, definition);
		}
		return definition;
	}

	ObjectDefinition4 getDefinition(int id, byte check) {
		return this.get(id, check);
	}

	ObjectDefinition4 loadObject(int id, byte check) {
		return this.get(id, check);
	}

	/** Options 150-154 are kept only while enabled, so a change drops the decoded definitions. */
	void setEnabled(int check, boolean enabled) {
		++enableCount;
		if (enabled == this.extraOptionsEnabled) {
			return;
		}

		this.extraOptionsEnabled = enabled;
		synchronized (this.definitions) {
			this.definitions.clear(false);
		}
	}

	/** The definition cache is rebuilt with room for capacity entries. */
	void setCapacity(byte check, int capacity) {
		++resizeCount;
		this.definitions = new LruCache(capacity);
	}
}
