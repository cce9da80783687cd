/**
 * Caches decoded EntityDefinition objects by id in a 64-entry LruCache, filled on demand from
 * group 11 of a GroupCache. Every cache access is synchronized on the cache and every archive read
 * on the source, so the methods can be called from several threads.
 */
final class ResourceCache7 {
      static int releaseCalls;
      private LruCache queue;
      static int[] scratch = new int[2];
      static int fetchCalls;
      static int putCalls;
      private GroupCache source;
      static int flushCalls;

      final void put(int check, int key) {
            synchronized(this.queue) {
                  int ignored = 10 / ((-5 - check) / 50);
                  // Drops one id, so the next get reloads it from the archive.
                  this.queue.remove(key, 14583);
            }

            ++flushCalls;
      }

      final void flush(byte check) {
            ++putCalls;
            synchronized(this.queue) {
                  this.queue.clear(true);
            }

            if(check < 41) {
                  this.flush((byte)111);
            }

      }

      /**
       * A missing file still yields an empty EntityDefinition, and it is cached, so later misses for
       * the same id skip the archive. The cache lock is released before the archive lock is taken,
       * so the two are never held together.
       */
      final EntityDefinition get(int id, int check) {
            ++fetchCalls;
            synchronized(this.queue) {
                  EntityDefinition cached = (EntityDefinition)this.queue.get((long)id, -75);
                  if(cached != null) {
                        return cached;
                  }
            }

            byte[] data;
            synchronized(this.source) {
                  data = this.source.getFileDataOf(11, id, 1);
            }

            EntityDefinition created = new EntityDefinition();
            if(data != null) {
                  // With no data, the definition keeps its default fields but is still cached.
                  created.readProperties(4042 + check, new ByteStream(data));
            }

            synchronized(this.queue) {
                  // Another thread may have stored the same id meanwhile; this put stores the new
                  // object for it.
                  this.queue.put(id, true, created);
            }

            if(check != -3934) {
                  this.flush((byte)111);
            }

            return created;
      }

      public static void clearScratch(byte check) {
            if(check != -93) {
                  scratch = null;
            }

            scratch = null;
      }

      final void release(byte check) {
            ++releaseCalls;
            if(check == -51) {
                  synchronized(this.queue) {
                        // Runs only when check is -51.
                        this.queue.trim(false);
                  }
            }
      }

      ResourceCache7(GameUtil settings, int flags, GroupCache source) {
            this.queue = new LruCache(64);
            this.source = source;
            if(this.source != null) {
                  // Queries the file count of group 11 once when a source is given; the result is
                  // not kept.
                  this.source.getFileCount(11, 0);
            }

      }
}
