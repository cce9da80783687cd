/** The selected entry of a list, -1 for none (ScaleFilter.resetTextureState clears it). */
final class Input {
	static int selectedIndex = -1;

	/** Takes both wall decorations off a scene tile; a tile with none is left as it is (TileDrawer.applyLocationAction). */
	static final void clearDecoration(int plane, int x, int z) {
		ChainNode tile = ValueResolver.levelData[plane][x][z];
		if (tile != null) {
			tile.altBody = null;
			tile.bodyRef = null;
		}
	}
}
