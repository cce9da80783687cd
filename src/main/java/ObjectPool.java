/**
 * Ends the game connection when it fails: a read or write error, a reset, or no packet for 750
 * frames.
 */
final class ObjectPool {
	// A server packet type of TextureLoader.getLookupTable whose opcode and size no code names.
	static IntCache intCache;
	// The named global particle effectors (NameCheck).
	static ModelData3[] entries;

	static final void dropConnection(byte check) {
		if (ConnectionState.connection != null) {
			ConnectionState.connection.close(3289650);
			ConnectionState.connection = null;
		}
		Output.stream.position = 0;
	}
}
