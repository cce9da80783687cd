/**
 * The world-list connection and the attempts made on it.
 */
final class WorldListSocket {
	static NetworkStream stream;
	static int attempts;
}
