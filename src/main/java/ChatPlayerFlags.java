/** Per player option slot (0-7, beside TileKey.labelNames), its cursor icon; -1 uses the default. */
final class ChatPlayerFlags {
	static int[] iconIds = new int[8];
	/** Each player's movement type, read from its update (Projectile2) and used for its moves (MapSceneLoader). */
	static byte[] moveTypes = new byte[2048];
	/** The loading-screen stage finished last (TileDefinition hands each in when it is done). */
	static LoadingStage registered;

	static final void register(int check, LoadingStage stage) {
		registered = stage;
	}

	/** Takes the ground decoration off a scene tile; a tile with none is left as it is (TileDrawer.applyLocationAction). */
	static final void clearGroundDecoration(int plane, int x, int z) {
		ChainNode tile = ValueResolver.levelData[plane][x][z];
		if (tile != null)
			tile.extraRef = null;
	}
}
