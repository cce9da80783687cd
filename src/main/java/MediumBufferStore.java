/**
 * Free 5000-byte buffers of BufferPool, the first MapUtil.mediumBufferCount of them in use.
 */
final class MediumBufferStore {
	static byte[][] buffers = new byte[250][];
}
