/**
 * Loads CharTable entries by id, decoding them from file group 36 of the store and keeping
 * finished ones in a soft LRU cache of 128 entries. A second LRU cache of 64 entries uses the same
 * keys. put evicts a key from both caches, and clearCaches, clearEntries and resizeCaches empty,
 * prune or replace both together. Every read or change of a cache's contents happens under a lock
 * on that cache object, and the store is read under its own lock. Static counters tally calls, and
 * releaseStatics drops the shared static tables.
 */
final class ResourceCache5 {
   private LruCache softCache;
   private GroupCache store;
   static TypeFactory factory = new TypeFactory(38, 15);
   static int[] buffer = new int[13];
   static int loadCount;
   static float gain;
   ResourceCache5(GameUtil util, int unused, GroupCache store, GroupCache fallback) {
      softCache = new LruCache(128);
      this.store = store;
      this.fallback = fallback;
      this.store.getFileCount(36, 0);
   }

   GroupCache fallback;
   static int resizeCount;

   public static void releaseStatics(int flag) {
      if (flag != 36) {
         releaseStatics(-124);
      }

      buffer = null;
      factory = null;
      updater = null;
   }

   static int sweepCount;

   final void put(int key, int entry) {
      synchronized (this.softCache) {
         this.softCache.remove(key, 14583);
      }

      ++putCount;
      if (entry != 64) {
         this.cache = null;
      }

      synchronized (this.cache) {
         this.cache.remove(key, entry + 14519);
      }
   }

   LruCache cache = new LruCache(64);
   final void clearCaches(int mark) {
      ++clearAllCount;
      synchronized (this.softCache) {
         this.softCache.clear(true);
         int check = 93 / ((mark - 36) / 35);
      }

      synchronized (this.cache) {
         this.cache.clear(true);
      }
   }

   final CharTable load(int key, byte kind) {
      ++loadCount;
      CharTable entry;
      synchronized (this.softCache) {
         // A hit returns the cached instance at once, so a table already loaded is not read from
         // the store again.
         entry = (CharTable) this.softCache.get((long) key, -106);
      }

      if (entry != null) {
         return entry;
      }
      byte[] data;
      synchronized (this.store) {
         data = this.store.getFileDataOf(36, key, 1);
      }
      CharTable created = new CharTable();
      created.id = key;
      created.owner = this;
      if (data != null) {
         created.decode(-11, new ByteStream(data));
      }
      // Only kind 13 finishes decoding and caches the table. Any other kind decodes and then
      // returns null, leaving the cache unchanged.
      if (kind != 13) {
         return null;
      } else {
         created.finishDecode((byte) 107);
         synchronized (this.softCache) {
            // The entry is stored only after finishDecode, so a later hit gets a finished table.
            this.softCache.put(key, true, created);
            return created;
         }
      }
   }
   final void resizeCaches(int softSize, byte marker, int cacheSize) {
      // The new caches start empty, so every cached entry is dropped. Unless marker is -127,
      // clearEntries prunes the new soft cache and the old second cache before the second is
      // replaced.
      this.softCache = new LruCache(softSize);
      if (marker != -127) {
         clearEntries(113);
      }

      ++resizeCount;
      this.cache = new LruCache(cacheSize);
   }
   /**
    * Runs refreshState on each spawn with a transform in the shared spawn list. The state holder
    * list gets the same pass only when mark is -99 or lower.
    */
   static final void flushExpired(int mark) {
      int guard = client.flowGuard;
      LocationSpawn current = (LocationSpawn) LocSpawn.sharedBuffer.getFirst((byte) 57);

      for (boolean first = guard != 0; first || current != null; first = false, current = (LocationSpawn) LocSpawn.sharedBuffer
            .getNext(-20740)) {
         if (current.hasTransform) {
            current.refreshState((byte) -125);
         }
      }

      ++expireCount;
      LocationSpawn next = (LocationSpawn) TerrainRenderer2.stateHolder.getFirst((byte) 80);
      if (mark > -99) {
         return;
      }

      for (; next != null; next = (LocationSpawn) TerrainRenderer2.stateHolder.getNext(-20740)) {
         if (next.hasTransform) {
            next.refreshState((byte) -125);
         }
      }

   }

   static int clearAllCount;
   /**
    * Prunes both caches, each under its own lock. Any mark other than 19834 also calls
    * releaseStatics(82) while the second cache's lock is held.
    */
   final void clearEntries(int mark) {
      synchronized (this.softCache) {
         this.softCache.prune(false);
      }

      ++clearCount;
      synchronized (this.cache) {
         this.cache.prune(false);
         if (mark != 19834) {
            releaseStatics(82);
         }

      }
   }

   static int putCount;
   static int clearCount;
   static int expireCount;
   static ActorUpdater updater = new ActorUpdater();
}
