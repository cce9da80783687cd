/**
 * The socket the platform is opening for the request that TerrainRegion.pollNetwork drives.
 */
final class PendingSocket {
	static Connection request;
}
