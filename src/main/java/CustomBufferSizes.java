/**
 * Buffer sizes of the pools in CustomBufferStore.
 */
final class CustomBufferSizes {
	static int[] sizes;
}
