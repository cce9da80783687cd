/** The ground-item slot of the scene's tiles (ChainNode.owner). */
final class SceneTiles {
	// Takes the item stack off the tile and hands it back, or null when there was none.
	static final ViewportBase removeItemStack(int level, int x, int z) {
		ChainNode tile = SceneGraph.getTile(level, x, z);
		if (tile == null)
			return null;
		ViewportBase stack = tile.owner;
		tile.owner = null;
		return stack;
	}
}
