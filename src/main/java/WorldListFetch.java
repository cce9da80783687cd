/**
 * Stage of the world-list fetch that TerrainRegion.pollNetwork drives; 0 is idle.
 */
final class WorldListFetch {
	static int stage;
}
