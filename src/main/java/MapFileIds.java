/** Group ids of the terrain files (m) of the loaded regions, -1 for none. */
final class MapFileIds {
	static int[] terrainIds;
}
