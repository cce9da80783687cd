/**
 * The scene layer of each loc shape: 0 walls (shapes 0-3), 1 wall decorations (4-8), 2 objects
 * and roofs (9-21), 3 ground decorations (22). NodeLink reads it as values, NodeResolver as
 * typeKinds.
 */
final class ConfigTable {
	static final int[] values = {0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3};
	static final int[] typeKinds = values;

	/** Rebuilds the map area round a centre tile: RegionBuilder.build under MenuHandler's name. */
	static final void open(boolean forced, int check, int centreY, int buildState, int centreX) {
		RegionBuilder.build(forced, check, centreY, buildState, centreX);
	}

	/** RegionBuilder.build under TerrainLightmap's name. */
	static final void loadRegion(boolean forced, int check, int centreY, int buildState, int centreX) {
		RegionBuilder.build(forced, check, centreY, buildState, centreX);
	}
}
