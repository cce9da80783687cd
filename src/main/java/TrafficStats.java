/**
 * Bytes written to the game connection.
 */
final class TrafficStats {
	static int bytesSent;
}
