/** The second wall on a tile of the scene grid (ChainNode.altSlot), or null. */
final class SecondaryWalls {
	static final Object get(int plane, int x, int y) {
		ChainNode node = ValueResolver.levelData[plane][x][y];
		return node == null ? null : node.altSlot;
	}
}
