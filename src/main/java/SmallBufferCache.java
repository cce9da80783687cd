/**
 * Number of free buffers in SmallBufferStore.
 */
final class SmallBufferCache {
	static int count;
}
