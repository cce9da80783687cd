/**
 * Free small buffers of BufferPool, the first SmallBufferCache.count of them in use.
 */
final class SmallBufferStore {
	static byte[][] buffers = new byte[1000][];
}
