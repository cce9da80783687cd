/**
 * Caches decoded SceneObjectDecoder entries by int key in front of an archive, using an LruCache
 * built with 64. loadEntry returns a cached entry at once. On a miss it reads the key's file from
 * group 35 of the archive and decodes it when data exists. It always runs finishDecode, so a
 * missing file still yields an entry, and it stores the result under the key. The cache and the
 * archive are each locked on their own object, and no lock is held during the decode. removeEntry
 * drops a key only when given -31159, while clear and flushCache empty the cache under its lock.
 */
final class ResourceCache2 {
    static TypeFactory lookupTable = new TypeFactory(31, 2);
    static int clearCount = 0;
    static int flushCount = 0;
    private GroupCache archive;
    static int eventCount = 0;
    static int loadCount = 0;
    private LruCache entries;
    static Canvas2 activeCanvas;
    static int clearCalls;
    static byte flags;
    static String[] names = new String[200];

    static final void resetState(int code) {
        if(code != 31) {
            return;
        } else {
            eventCount++;
            ParticleEmitter2.clipboard = null;
            SmoothFilter.loaded = false;
            DefinitionLoader.clearState((byte)116);
            return;
        }
    }

    final void clear(int code) {
        synchronized(entries) {
            if(code < 15) {
                entries = null;
            }
            entries.clear(true);
        }
        clearCalls++;
    }

    final void removeEntry(int code, int key) {
        clearCount++;
        synchronized(entries) {
            if(code == -31159) {
                entries.remove(key, 14583);
            }
        }
    }

    final SceneObjectDecoder loadEntry(int code, int key) {
        loadCount++;
        SceneObjectDecoder entry = null;
        synchronized(entries) {
            entry = (SceneObjectDecoder)entries.get((long)key, -124);
        }
        if(entry != null) {
            return entry;
        }
        byte data[] = null;
        synchronized(archive) {
            data = archive.getFileDataOf(35, key, 1);
        }
        entry = new SceneObjectDecoder();
        if(data != null) {
            entry.decode(5, new ByteStream(data));
        }
        entry.finishDecode(false);
        if(code != 64) {
            flushCache(59);
        }
        synchronized(entries) {
            entries.put(key, true, entry);
        }
        return entry;
    }

    final void flushCache(int code) {
        synchronized(entries) {
            entries.flush(false);
        }
        if(code != 64) {
            entries = null;
        }
        flushCount++;
    }

    public static void releaseResources(int code) {
        activeCanvas = null;
        names = null;
        if(code != 19775) {
            return;
        } else {
            lookupTable = null;
            return;
        }
    }

    ResourceCache2(GameUtil util, int nativeEntryBase, GroupCache g) {
        entries = new LruCache(64);
        archive = g;
        if(archive != null) {
            archive.getFileCount(35, 0);
        }
    }
}
