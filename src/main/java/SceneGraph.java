/**
 * Access to the active scene's tile grid (ValueResolver.levelData, chosen by MapSelector).
 */
final class SceneGraph {
	/** The texel layout of sprites built from byte pixels (SpriteLoader): one alpha byte a texel. */
	static FaultSentinel spriteFormat = CacheIndex.alphaFormat;

	// The tile at (x, z) on the level, or null where none was created.
	static final ChainNode getTile(int level, int x, int z) {
		ChainNode[][][] grid = ValueResolver.levelData;
		return grid == null ? null : grid[level][x][z];
	}

	// The tile at (x, z) on the level, made first (with those below it) where there is none: the lookup of the
	// loc setters (walls, ModelIndex.markRegion), which run before the ground has made the region's tiles.
	static final ChainNode ensureTile(int level, int x, int z) {
		CacheFile.ensureTiles(level, x, z);
		return ValueResolver.levelData[level][x][z];
	}

	// Bzip2Decoder's name for MapUtil.getTileHeight.
	static final int getHeight(int x, int check, int plane, int y) {
		return MapUtil.getTileHeight(x, check, plane, y);
	}
}
