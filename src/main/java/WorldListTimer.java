/**
 * Ticks spent in the current attempt of the request that TerrainRegion.pollNetwork drives.
 */
final class WorldListTimer {
	static int ticks;
}
