/**
 * The connection of the request that TerrainRegion.pollNetwork drives and the attempts made.
 */
final class WorldListSocket {
	static NetworkStream stream;
	static int attempts;
}
