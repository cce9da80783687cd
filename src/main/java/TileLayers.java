/** Tiles of the main scene, [plane][x][y]. */
final class TileLayers {
	static ChainNode[][][] tiles;
}
