/**
 * Keeps decoded entries per key in an LRU cache of sixteen slots in front of a group store.
 * getOrLoad first checks the cache. On a miss it reads the file data from the store, decodes that
 * data into a new entry and caches the entry. The cache and the store each lock their own object,
 * so the store read runs outside the cache lock. Static counters tally calls. pruneLinks removes
 * clip entries that no node in either of two region cells points to.
 */
final class ArchiveCache {

	static int lookupCount;
	static int hitCount;
	static GroupCache sharedStore;
	static int checkCount;
	private GroupCache store;
	static int flushCount;
	static int touchCount;
	static int trimCount;
	private LruCache cache = new LruCache(16);

	final void putEntry(byte check, int key) {
		synchronized (cache) {
			cache.remove(key, check + 14657);
		}
		if (check != -74) {
			getOrLoad(-55, -35);
		}
		touchCount++;
	}

	static final boolean hasFlag(int flags, int base, int extra) {
		int quotient = 75 % ((-36 - base) / 52);
		checkCount++;
		// ~(flags & 0x400) equals -1 only when bit 0x400 is clear, so the method returns true
		// exactly when that bit is set; for example, flags 0x400 gives true.
		if (~(flags & 0x400) == -1) {
			return false;
		}
		return true;
	}

	final CacheEntry getOrLoad(int archive, int key) {
		lookupCount++;
		CacheEntry entry;
		synchronized (cache) {
			entry = (CacheEntry) cache.get((long) key, -56);
		}
		if (entry != null) {
			return entry;
		}
		byte[] data;
		synchronized (store) {
			data = store.getFileDataOf(archive, key, 1);
		}
		CacheEntry created = new CacheEntry();
		// When the store returns null, the entry stays undecoded but is still cached, so later
		// lookups for that key skip the store.
		if (data != null) {
			created.decode((byte) 115, new ByteStream(data));
		}
		synchronized (cache) {
			cache.put(key, true, created);
		}
		return created;
	}

	final void clearCache(int check) {
		synchronized (cache) {
			cache.clear(false);
			if (check != -22751) {
				clearCache(-94);
			}
		}
		trimCount++;
	}

	public static void clearShared(int check) {
		sharedStore = null;
		int ratio = 111 / (-check / 58);
	}

	static final void pruneLinks(DefinitionStore definition, int level, int x, int y, int x2, int y2) {
		definition.clipEnd = 0;
		for (int i = 0; i < 4; i++) {
			if (definition.clipStart[i] != null) {
				definition.clipEnd++;
			}
		}
		int i = 0;
		while (i < definition.clipEnd) {
			// each region cell packs 16-bit node indices (offset by one) into a long
			long links = ImageCache.regionData[level][x][y];
			// The first cell's indices are scanned first, then the second cell's. A node whose
			// output matches keeps entry i and moves on; running out of both cells removes it.
			while (true) {
				if (links == 0L) {
					long otherLinks = ImageCache.regionData[level][x2][y2];
					SynthTone node;
					do {
						if (otherLinks == 0L) {
							// Shifting later entries down and decrementing i makes the following
							// increment revisit the same slot, which now holds the next entry.
							for (int k = i; k < definition.clipEnd - 1; k++) {
								definition.clipStart[k] = definition.clipStart[k + 1];
							}
							definition.clipEnd--;
							i--;
							break;
						}
						node = ThreadUtil.tones[(int) ((otherLinks & 0xffffL) - 1L)];
						otherLinks >>>= 16;
					} while (node.output != definition.clipStart[i]);
				} else {
					SynthTone node = ThreadUtil.tones[(int) ((links & 0xffffL) - 1L)];
					links >>>= 16;
					if (node.output != definition.clipStart[i]) {
						continue;
					}
				}
				i++;
				break;
			}
		}
	}

	final void flushCache(byte check) {
		flushCount++;
		synchronized (this.cache) {
			int ratio = -114 / ((64 - check) / 42);
			this.cache.flush(true);
		}
	}

	ArchiveCache(GameUtil util, int index, GroupCache groups) {
		store = groups;
		store.getFileCount(30, 0);
	}
}
