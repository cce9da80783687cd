/** Puts scene entities on the tiles of ValueResolver.levelData. */
final class SceneBuilder {
	// Places the stack at the middle of tile (x, z), at the given height, making the tile if needed.
	static final void addItemStack(int level, int x, int z, int height, ItemStackEntity stack) {
		ChainNode[][][] grid = ValueResolver.levelData;
		if (grid == null)
			return;
		stack.offsetX = 256 + (x << 9);
		stack.offsetY = height;
		stack.sizeHint = 256 + (z << 9);
		if (grid[level][x][z] == null)
			grid[level][x][z] = new ChainNode(level, x, z);
		grid[level][x][z].owner = stack;
	}
}
