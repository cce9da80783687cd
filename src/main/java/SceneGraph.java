/**
 * Access to the active scene's tile grid (ValueResolver.levelData, chosen by MapSelector).
 */
final class SceneGraph {
	/** The texel layout of sprites built from byte pixels (SpriteLoader): one alpha byte a texel. */
	static FaultSentinel spriteFormat = CacheIndex.alphaFormat;

	// The tile at (x, z) on the level, or null where none was created. Callers pass z before x.
	static final ChainNode getTile(int level, int z, int x) {
		ChainNode[][][] grid = ValueResolver.levelData;
		return grid == null ? null : grid[level][x][z];
	}

	// Bzip2Decoder's name for MapUtil.getTileHeight.
	static final int getHeight(int x, int check, int plane, int y) {
		return MapUtil.getTileHeight(x, check, plane, y);
	}
}
