/**
 * Number of free buffers in each pool of CustomBufferStore.
 */
final class CustomBufferCounts {
	static int[] counts;
}
