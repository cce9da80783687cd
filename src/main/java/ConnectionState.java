/**
 * The game connection and the ticks spent in the current login stage.
 */
final class ConnectionState {
	static NetworkStream connection;
	static int ticks;
}
