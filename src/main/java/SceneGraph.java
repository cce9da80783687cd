/**
 * Access to the active scene's tile grid (ValueResolver.levelData, chosen by MapSelector).
 */
final class SceneGraph {
	// The tile at (x, z) on the level, or null where none was created. Callers pass z before x.
	static final ChainNode getTile(int level, int z, int x) {
		ChainNode[][][] grid = ValueResolver.levelData;
		return grid == null ? null : grid[level][x][z];
	}
}
