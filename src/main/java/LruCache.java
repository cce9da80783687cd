import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cache of values by key that holds at most its capacity, dropping the least recently used. The
 * sweeps that callers run between loads empty it, so later gets load afresh.
 */
final class LruCache {
	private final LinkedHashMap<Long, Object> entries;
	private Iterator<Object> cursor;

	LruCache(final int capacity) {
		this.entries = new LinkedHashMap<Long, Object>(16, 0.75F, true) {
			protected boolean removeEldestEntry(Map.Entry<Long, Object> eldest) {
				return size() > capacity;
			}
		};
	}

	final Object get(long key, int check) {
		return this.entries.get(key);
	}

	final void put(long key, boolean check, Object value) {
		this.entries.put(key, value);
	}

	final Object getEntry(long key, int check) {
		return get(key, check);
	}

	final void putEntry(long key, boolean check, Object value) {
		put(key, check, value);
	}

	final void remove(long key, int check) {
		this.entries.remove(key);
	}

	final void discard(long key, int check) {
		remove(key, check);
	}

	final int count(int check) {
		return this.entries.size();
	}

	/** Starts a walk over the values, oldest first; next continues it. */
	final Object first(int check) {
		this.cursor = this.entries.values().iterator();
		return next(check);
	}

	final Object next(int check) {
		return this.cursor != null && this.cursor.hasNext() ? this.cursor.next() : null;
	}

	final void clear(boolean check) {
		this.entries.clear();
	}

	/** Empties the cache for CacheFile.releaseAll and returns how many values it dropped. */
	final int release(boolean check) {
		int dropped = this.entries.size();
		clear(check);
		return dropped;
	}

	final void flush(boolean check) {
		clear(check);
	}

	final void dispose(boolean check) {
		clear(check);
	}

	final void reset(boolean check) {
		clear(check);
	}

	final void evict(long key, int check) {
		remove(key, check);
	}

	final void trim(boolean check) {
		clear(check);
	}

	final void sweep(boolean check) {
		clear(check);
	}

	final void prune(int age, int check) {
		clear(false);
	}

	final void prune(boolean check) {
		clear(check);
	}

	final void clean(long key, int check) {
		remove(key, check);
	}
}
