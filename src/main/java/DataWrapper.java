/**
 * Wraps a cache file's bytes for keeping: arrays longer than the threshold go into a direct
 * buffer outside the heap (DirectBufferStore), shorter ones stay as they are.
 */
final class DataWrapper {
	static final Object wrap(boolean copy, int threshold, byte[] data) {
		if (data == null)
			return null;
		if (data.length > threshold) {
			DirectBufferStore store = new DirectBufferStore();
			store.decodeInto(data, 4);
			return store;
		}
		if (copy)
			return data.clone();
		return data;
	}
}
