/** The first wall on a tile of the scene grid (ChainNode.slot), or null. */
final class PrimaryWalls {
	static final Object get(int plane, int x, int y) {
		ChainNode node = ValueResolver.levelData[plane][x][y];
		return node == null ? null : node.slot;
	}
}
