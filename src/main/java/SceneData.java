/**
 * Scene state kept by plane: the collision maps that loading fills and the routers read.
 */
final class SceneData {
	static CollisionMap[] collisionMaps = new CollisionMap[4];
	/** Whether the minimap shows the icons of members-only locs too (TerrainRegion.renderMinimap). */
	static boolean showAllLocs;

	/** Lets go of the models of every loc in the scene (MemoryCleaner.flushAndCollect). */
	static final void clearSceneData() {
		if (ValueResolver.levelData != null) {
			GroupCache.releaseLocations(ValueResolver.levelData, 0);
		}
	}

	// Sorts keys ascending and moves values in step (TerrainRegion orders its meshes by key).
	static final void sortByKeys(long[] keys, int check, Object[] values) {
		sortRange(keys, values, 0, keys.length - 1);
	}

	private static void sortRange(long[] keys, Object[] values, int low, int high) {
		if (low >= high)
			return;
		long pivot = keys[(low + high) >>> 1];
		int i = low;
		int j = high;
		while (i <= j) {
			while (keys[i] < pivot)
				i++;
			while (keys[j] > pivot)
				j--;
			if (i <= j) {
				long key = keys[i];
				keys[i] = keys[j];
				keys[j] = key;
				Object value = values[i];
				values[i] = values[j];
				values[j] = value;
				i++;
				j--;
			}
		}
		sortRange(keys, values, low, j);
		sortRange(keys, values, i, high);
	}
}
