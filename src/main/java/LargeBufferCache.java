/**
 * Number of free buffers in LargeBufferStore.
 */
final class LargeBufferCache {
	static int count;
}
