/** Per-tile 64-bit data of the scene, [plane][x][y]. */
final class RegionStore {
	static long[][][] regionData;
}
