/**
 * Reads one file from a GroupCache and wraps its bytes in LoginFlags, returning null when the
 * cache has no data for it; separately sorts paired key and value arrays through ModelCache.
 * Static counters record each call.
 */
final class ArchiveReader {
    byte[] buffer;
    short[] faceIndices;
    static float scaleFactor;
    static int defaultDepth= 2;
    short[] edgeIndices;
    static int loadCount= 0;
    static int fetchCount;
    static int copyCount;
    short[] uvIndices;

    static final LoginFlags loadEntry(int groupId, int fileId, int guard, GroupCache cache) {
        if (guard != -29213)
            loadEntry(-57, -68, 77, null);
        fetchCount++;
        byte[] entry = cache.getFileDataOf(groupId, fileId, 1);
        if (entry == null)
            return null;
        LoginFlags loginFlags = new LoginFlags(entry);
        return loginFlags;
    }

    static final void fillArray(int[] keys, Object[] values, byte guard) {
        // The bounds passed are keys.length - 1 and 0, so the whole array is sorted.
        ModelCache.quickSort(values, keys, 113, -1 + keys.length, 0);
        copyCount++;
        if (guard <= -49) return;
        scaleFactor = 0.80586404F;
    }
}
