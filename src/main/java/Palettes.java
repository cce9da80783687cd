/** Per-corner int grid of the scene, [plane][x][y], one larger than the tile grids on each axis. */
final class Palettes {
	static int[][][] palette;
}
