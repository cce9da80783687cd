/** Terrain files (m) of the loaded regions, null until fetched. */
final class TerrainFiles {
	static byte[][] terrain;
}
