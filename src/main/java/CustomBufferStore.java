/**
 * Free buffers of BufferPool of the sizes in CustomBufferSizes; null while there are none.
 */
final class CustomBufferStore {
	static byte[][][] buffers;
}
