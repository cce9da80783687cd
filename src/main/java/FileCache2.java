/**
 * Caches ModelSlot objects by file id in a 64-entry LruCache in front of primaryStore, which
 * supplies their bytes from group 3. getFile first looks in the cache under its lock; on a miss it
 * decodes the file's opcodes into a new ModelSlot and caches it. removeEntry, flushCache and clear
 * also lock the cache. Static helpers render a byte texture and test a mode value.
 */
final class FileCache2 {
	private GroupCache primaryStore;
	static int removeCount;
	static int validityChecks;
	private LruCache cache = new LruCache(64);
	static int renderTextureCount;
	static TypeFactory textureStore = new TypeFactory(78, 7);
	static int putCount;
	static int renderCount;
	static int fetchCount;
	GroupCache fallbackStore;
	static int currentId = -1;
	static int lookupCount;
	static int lastId = -1;
	static int flushCount;
	static int clearCount;
	
	final void clear(int check) {
		synchronized (cache) {
			cache.clear(false);
			if (check != 78) {
				releaseStatics((byte) -77);
			}	
		}
		clearCount++;
	}
	
	/**
	 * A file with no data still yields an empty ModelSlot, and that slot is cached, so later calls
	 * return it without asking the store again.
	 */
	final ModelSlot getFile(int fileId, int check) {
		fetchCount++;
		ModelSlot cached;
		synchronized (cache) {
			cached = (ModelSlot) cache.get((long) fileId, check - 92);
		}
		if (cached != null) {
			return cached;
		}
		if (check != 7) {
			flushCache(-118);
		}
		byte[] fileData;
		synchronized (primaryStore) {
			fileData = primaryStore.getFileDataOf(3, fileId, 1);
		}
		ModelSlot file = new ModelSlot();
		file.fileCache = this;
		if (fileData != null) {
			file.readOpcodes(false, new ByteStream(fileData));
		}
		synchronized (cache) {	
			cache.put(fileId, true, file);
		}
		return file;
	}
	
	public static void releaseStatics(byte check) {
		textureStore = null;
		if (check != -52) {
			isValidMode(-103, -71);
		}
	}
	
	final void removeEntry(int fileId, int check) {
		synchronized (cache) {
			if (check != -1) {
				flushCache(-127);
			}
			cache.remove(fileId, check ^ 0xffffc708);
		}
		putCount++;
	}
	
	final void flushCache(int check) {
		flushCount++;
		// Throws ArithmeticException for any check from -84 to 36, because (check + 24) / 61 is
		// then 0. The calls inside this class pass -118 and -127, which give -1.
		int guard = 43 / ((check - -24) / 61);
		synchronized (cache) {
			cache.flush(true);
		}
	}
	
	static final byte[] renderTexture(int offset, int check, int width, float scaleX, int height, float scaleY,
										MovementUtil source, float scaleZ, int depth, float amplitude, float frequency) {
		renderTextureCount++;
		if (check >= -51) {
			releaseStatics((byte) 64);	
		}
		// One byte per texel, so a 64 x 64 x 1 texture takes 4096 bytes.
		byte[] output = new byte[width * height * depth];
		HostMode.render(height, scaleY, scaleX, frequency, depth, offset, 1, 0, scaleZ, source, amplitude, output, width);
		return output;
	}
	
	static final boolean isValidMode(int check, int mode) {
		if (check < 120) {
			releaseStatics((byte) -48);
		}
		validityChecks++;
		// Only modes 0, 1 and 2 are valid.
		if (mode == 0 || -2 == ~mode || -3 == ~mode) {
			return true;
		}
		return false;
	}
	
	FileCache2(GameUtil jaggrabGroup, int index, GroupCache groupCache, GroupCache spritesStore) {
		fallbackStore = spritesStore;
		primaryStore = groupCache;
		primaryStore.getFileCount(3, 0);
	}
}
