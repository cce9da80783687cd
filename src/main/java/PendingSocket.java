/**
 * The socket the platform is opening for the world list.
 */
final class PendingSocket {
	static Connection request;
}
