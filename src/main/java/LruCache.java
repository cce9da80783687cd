/**
 * Cache of values by long key that holds at most its capacity, dropping the least recently used.
 */
final class LruCache {
	private final int capacity;

	LruCache(int capacity) {
		this.capacity = capacity;
	}
}
