/**
 * Loads ModelLoader3 entries by id from file group 33 of a GroupCache and keeps them in a 64-entry
 * soft LruCache, beside a 2-entry hardCache that the clear, trim and remove methods also handle.
 * Each cache and the store are locked on their own, with no lock held while taking another in
 * these methods. Static parts step through JobQueue.pendingJobs and check names.
 */
final class ResourceCache {
   // The directions an actor moved in this step, one bit each (TerrainRenderer.moveActor).
   static int moveFlags;
   private GroupCache store = null;
   private LruCache softCache = new LruCache(64);
   static int syncCount = 0;
   LruCache hardCache = new LruCache(2);
   static int fetchCount = 0;
   static int setCount = 0;
   /**
    * A fixed table of boolean rows; reset sets it and flags to null.
    */
   static boolean[][] maskTable = new boolean[][]{new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true, true}, new boolean[]{true, true, true, false, false, false, true, true, false, false, false, false, true}, new boolean[]{true, false, false, false, false, true, true, true, false, false, false, false, false}, new boolean[]{false, false, true, true, true, true, false, false, false, false, false, false, false}, new boolean[]{true, true, true, true, true, true, false, false, false, false, false, false, false}, new boolean[]{true, true, true, false, false, true, true, true, false, false, false, false, false}, new boolean[]{true, true, false, false, false, true, true, true, false, false, false, false, true}, new boolean[]{true, true, false, false, false, false, false, true, false, false, false, false, false}, new boolean[]{false, true, true, true, true, true, true, true, false, false, false, false, false}, new boolean[]{true, false, false, false, true, true, true, true, true, true, false, false, false}, new boolean[]{true, true, true, true, true, false, false, false, true, true, false, false, false}, new boolean[]{true, true, true, false, false, false, false, false, false, false, true, true, false}, new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false, false}, new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true, true}, new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false, false}};
   GroupCache archive;
   static int activeIndex = -1;
   static int removeCount = 0;
   static int lookupCount = 0;
   static int missCount = 0;
   static boolean[] flags = new boolean[100];
   static int stringCount = 0;
   static int totalCount = 0;

   ResourceCache(GameUtil game, int index, GroupCache dataStore, GroupCache archive) {
      this.archive = archive;
      this.store = dataStore;
      this.store.getFileCount(33, 0);
   }

   /**
    * Empties both caches; a check of -105 or more also drops hardCache to null.
    */
   final void clearCaches(int check) {
      ++syncCount;
      synchronized(this.softCache) {
         this.softCache.clear(true);
      }

      synchronized(this.hardCache) {
         this.hardCache.clear(true);
         if(check >= -105) {
            this.hardCache = null;
         }
      }
   }

   public static void reset(int check) {
      maskTable = null;
      if(check != -3500) {
         activeIndex = 55;
      }

      flags = null;
   }

   /**
    * Returns the job at JobCursor.index and advances it, or null once the cursor reaches the end;
    * nothing here moves the cursor back.
    */
   static final RouteState nextEntry(int check) {
      ++missCount;
      if(JobQueue.pendingJobs.length > JobCursor.index) {
         return JobQueue.pendingJobs[JobCursor.index++];
      }

      if(check != 10) {
         activeIndex = -55;
      }

      return null;
   }

   /**
    * Calls trim(false) on each cache in turn, each under its own lock.
    */
   final void discardAll(byte check) {
      ++setCount;
      synchronized(this.softCache) {
         this.softCache.trim(false);
         int guard = 74 / ((check - -68) / 44);
      }

      synchronized(this.hardCache) {
         this.hardCache.trim(false);
      }
   }

   static final boolean checkName(String name, byte check) {
      int guard = 48 % ((24 - check) / 44);
      ++stringCount;
      return CacheUtil.isValidRadixNumber(true, name, (byte)82, 10);
   }

   /**
    * Removes id from both caches, so the next lookupOrLoad reads it from the store again.
    */
   final void removeEntry(byte check, int id) {
      synchronized(this.softCache) {
         int guard = -40 % ((61 - check) / 55);
         this.softCache.remove(id, 14583);
      }

      ++removeCount;
      synchronized(this.hardCache) {
         this.hardCache.remove(id, 14583);
      }
   }

   /**
    * A soft-cache hit returns at once. On a miss the bytes are read with only the store locked; a
    * loader is built with a link back to this cache, filled only when data was found, and stored
    * under id even when empty, so later lookups get it from the cache.
    */
   final ModelLoader3 lookupOrLoad(int id, byte check) {
      ++lookupCount;
      synchronized(this.softCache) {
         ModelLoader3 cached = (ModelLoader3)this.softCache.get((long)id, -52);
         if(cached != null) {
            return cached;
         }
      }

      byte[] data = null;
      synchronized(this.store) {
         data = this.store.getFileDataOf(33, id, 1);
         if(check != -112) {
            fetchCount = -124;
         }
      }

      ModelLoader3 loaded = new ModelLoader3();
      loaded.resources = this;
      if(data != null) {
         loaded.readFromStream(new ByteStream(data), (byte) -45);
      }

      synchronized(this.softCache) {
         this.softCache.put(id, true, loaded);
         return loaded;
      }
   }
}
