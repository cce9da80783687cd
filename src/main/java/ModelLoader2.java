/**
 * Caches parsed ConfigEntry objects by id in front of a GroupCache. loadEntry looks in an LruCache
 * under cacheLock; on a miss it reads the raw file under a lock on the loader, parses it into a
 * ConfigEntry and puts it back in the cache under cacheLock. putEntry, trim, flush and resetCache
 * change the same cache under cacheLock. Static counters record calls, and the static initializer
 * builds the shape offset table and shared holders that release clears again.
 */
final class ModelLoader2 {
	static int loadCount;
	static int clearCount;
	static TypeFactory cache;
	private GroupCache loader;
	static int putCount;
	static int trimCount;
	private LruCache entryCache = new LruCache(64);
	private final Object cacheLock = new Object();
	static int getCount;
	static int resetCount;
	static boolean ready;
	static SizedHolder offsetTable;
	static int initCount;
	static int[][] offsets;
	static int lastCount;

	static final boolean isAllowed(int arg0, byte arg1, int arg2) {
		putCount++;
		// Any arg1 below 106 allows without looking at tiles; otherwise the three checks use
		// non-short-circuit |, so all three always run before the result is ANDed with
		// TileDrawer.isBlocked.
		if (arg1 < 106) {
			return true;
		}

		return ((TileCheck.check(127, arg0, arg2) | TileTest.check(arg0, 8, arg2) | TileProbe.check(arg0, (byte) 11, arg2))
				& TileDrawer.isBlocked((byte) -41, arg0, arg2));
	}

	final void flush(byte check) {
		clearCount++;
		synchronized (cacheLock) {
			if (check < 23) {
				entryCache = null;
			}

			entryCache.clear(false);
		}
	}

	/**
	 * Removes entry id from the cache, so the next loadEntry reads it again.
	 */
	final void putEntry(int id, byte check) {
		synchronized (cacheLock) {
			// The removal and the flag lookup happen under cacheLock, so a concurrent loadEntry
			// cannot read the old entry between them.
			entryCache.remove(id, 14583);
			if (check <= 17) {
				getFlags(26, -24);
			}
		}

		loadCount++;
	}

	final void resetCache(int size, byte check) {
		resetCount++;
		synchronized (cacheLock) {
			entryCache.clear(false);
			int scratch = -124 / ((-21 - check) / 53);
			entryCache = new LruCache(size);
		}
	}

	/**
	 * The cache lock is released before the file read, so a slow fetch does not block other cache
	 * users; two threads missing the same id can both read and parse it, and each then puts its
	 * own entry.
	 */
	final ConfigEntry loadEntry(int id, boolean check) {
		getCount++;
		ConfigEntry entry;

		synchronized (cacheLock) {
			entry = (ConfigEntry) entryCache.get(id, -71);
		}

		if (entry != null) {
			return entry;
		}

		byte[] rawEntry;
		synchronized (loader) {
			rawEntry = loader.getFileDataOf(AsyncOutputBuffer.shiftUnsigned(-56, id), ConfigIds.fileIndex(id, 116), 1);
		}

		// A missing file still yields an empty ConfigEntry, and that empty entry is cached too, so
		// an absent id is not read again on each call.
		entry = new ConfigEntry();
		if (rawEntry != null) {
			entry.readEntries(new ByteStream(rawEntry), (byte) 111);
		}

		synchronized (cacheLock) {
			entryCache.put(id, check, entry);
		}

		return entry;
	}

	public static void release(int check) {
		offsetTable = null;
		if (check != 0) {
			ready = false;
		}
		offsets = null;
		cache = null;
	}

	static final int getFlags(int x, int y) {
		if (RegionFlags.regionBytes != null) {
			// Masking with 0xff reads the stored signed byte as 0..255; for example, a byte of -1
			// returns 255. With no region bytes loaded, the result is 0.
			return RegionFlags.regionBytes[x][y] & 0xff;
		}

		return 0;
	}

	final void trim(boolean flag) {
		trimCount++;

		synchronized (cacheLock) {
			entryCache.trim(flag);
		}
	}

	ModelLoader2(GameUtil util, int flags, GroupCache groups) {
		loader = groups;
		/* Query the file count of the last group */
		if (loader != null) {
			// With an empty group cache, the group count is 0 and last is -1.
			int last = loader.getGroupCount((byte) 96) - 1;
			loader.getFileCount(last, 0);
		}
	}

	static {
		ready = false;
		cache = new TypeFactory(73, 6);
		offsetTable = new SizedHolder(5, 7);
		/* Key to shape offsets */
		offsets = (new int[][] { { 0, 1, 2, 3 }, { 1, -1, -1, 0 }, { -1, 2, -1, 0 }, { -1, 0, -1, 2 },
				{ 0, 1, -1, 2 }, { 1, 2, -1, 0 }, { -1, 4, -1, 1 }, { -1, 3, 4, -1 }, { -1, 0, 2, -1 },
				{ -1, -1, 2, 0 }, { 0, 2, 5, 3 }, { 0, -1, 6, -1 }, { 0, 1, 2, 3 } });
		initCount = 0;
	}
}
