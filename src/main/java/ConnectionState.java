/**
 * The game connection.
 */
final class ConnectionState {
	static NetworkStream connection;
}
