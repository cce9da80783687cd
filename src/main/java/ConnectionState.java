/**
 * The game connection, and the 24-byte uid file that the login header carries
 * (SceneHelper.readHeader) and ActionQueue.flushPacket rewrites.
 */
final class ConnectionState {
	static NetworkStream connection;
	static CacheFile dataFile;
}
