/**
 * The NPC definition source that models build from (SpotTypeLoader is the loader the client
 * creates), and the scene lookups that reach a tile's ground decoration under this name.
 */
abstract class EntityRegistry {
	// The ground decoration of a tile; null for none.
	static final SceneBase getGroundDecoration(int plane, int x, int z) {
		ChainNode node = ValueResolver.levelData[plane][x][z];
		return node == null ? null : node.extraRef;
	}

	/** Horizontal alignment to the start of the area (SoundTables.computeLevel). */
	static SoundTables alignStart = new SoundTables();
	abstract ObjectDefinition3 getDefinition(byte check, int id);

	/** The ground decoration on a tile of the scene grid, or null when the tile holds none. */
	static final SceneBase getObjectAt(int plane, int x, int z) {
		ChainNode node = ValueResolver.levelData[plane][x][z];
		return node == null ? null : node.extraRef;
	}

	static final Object findEntity(int plane, int x, int z) {
		return getObjectAt(plane, x, z);
	}

	static final Object find(int plane, int x, int z) {
		return getObjectAt(plane, x, z);
	}

	static final Object lookup(int plane, int x, int z) {
		return getObjectAt(plane, x, z);
	}
}
