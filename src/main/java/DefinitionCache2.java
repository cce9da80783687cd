/**
 * Caches Definition records decoded from group 29 of a GroupCache, keyed by id, and turns one into
 * a TileLayer whose TileElements are copied from entries in group 30 of an ArchiveCache. The
 * LruCache is locked for every get, put, remove, clear and flush, and the store is locked for each
 * file read, so loads and evictions may run on different threads.
 */
final class DefinitionCache2 {
	
	private GroupCache store;
	 private LruCache cache;
	static int callCountB;
	static int callCountC;
	static int callCountF;
	static int callCountH;
	static int callCountI;
	static int callCountG;
	static int callCountJ;
	static long lastAccess = 0L;
	
	final void removeFromCache(int arg0, byte arg1){	    
	    callCountH++;
	    synchronized (cache) {
	        cache.remove(arg0, 14583);
	        int spare = -42 / ((arg1 - -14) / 52);
	    }
	}
	
	static final boolean hasFlag(byte arg0, int arg1, int arg2) {
		callCountJ++;
		if(arg0 < 109)
			return false;
		else if((arg1 & 0x100) == 0)
			return false;

		return true;
	}

	/**
	 * Returns the cached Definition or, on a miss, reads file arg0 of group 29 and decodes it. An
	 * id with no data still gets a default Definition, which is cached too, so the store isn't
	 * read again for that id.
	 */
	private final Definition loadDefinition(int arg0, int arg1) {
		int spare = 41 / ((arg1 - 3) / 62);
		callCountI++;
		Definition definition;
		synchronized (cache) {
			definition = (Definition) cache.get((long) arg0, -63);
		}
		if (definition != null) {
			return definition;
		} else {
			byte[] data;
			synchronized (store) {
				data = store.getFileDataOf(29, arg0, 1);
			}
			Definition fresh = new Definition();
			if (data != null) {
				fresh.readFields(new ByteStream(data), -80);
			}
			synchronized (cache) {
				cache.put(arg0, true, fresh);
			}
			return fresh;
		}
	}
	
	/**
	 * Any arg0 other than 256 first flushes with false; the cache is cleared either way.
	 */
	final void evictOld(int arg0) {
		callCountB++;
		if(arg0 != 256)
			setFlushing(false);
		synchronized (cache) {
			cache.clear(true);
		}
	}
	
	final void setFlushing(boolean arg0) {
		callCountG++;
		synchronized (cache) {
			cache.flush(arg0);
		}
	}
	
	final TileLayer buildModel(int guard, int sizeY, int definitionId, ArchiveCache archive, int sizeX, int sizeZ) {
		int branch = client.branchFlag;
		callCountC++;
		TileElement[] elements = null;
		if (guard != -27611)
			removeFromCache(97, (byte) 112);

		// guard is -27611 on the normal path, which hands loadDefinition -65 as its second
		// argument.
		Definition def = loadDefinition(definitionId, guard + 27546);
		if (def.values != null) {
			elements = new TileElement[def.values.length];

			int index = 0;
			boolean loopFlag;
			if (branch != 0)
				loopFlag = false;
			else
				loopFlag = true;

			while (true) {
				if (loopFlag) {
					if (elements.length <= index)
						break;
					loopFlag = false;
					continue;
				}
				CacheEntry entry = archive.getOrLoad(30, def.values[index]);
				elements[index] = new TileElement(entry.type, entry.posX, entry.posY, entry.posZ, entry.sizeX, entry.sizeY, entry.color, entry.flags);
				index++;
				loopFlag = true;
			}
		}
		return new TileLayer(def.flagValue, elements, def.fieldIndex, sizeX, sizeY, sizeZ);
	
	}
	
	// MapSceneLoader's name for buildModel.
	final TileLayer build(int guard, int sizeY, int definitionId, ArchiveCache archive, int sizeX, int sizeZ) {
		return buildModel(guard, sizeY, definitionId, archive, sizeX, sizeZ);
	}

	DefinitionCache2(GameUtil log, int size, GroupCache store) {
		cache = new LruCache(16);
		this.store = store;
		store.getFileCount(29, 0);
	}
}
