/**
 * Free 30000-byte buffers of BufferPool, the first LargeBufferCache.count of them in use.
 */
final class LargeBufferStore {
	static byte[][] buffers = new byte[50][];
}
