final class SharedCache {

    // Dropped by WidgetGroup.clearCaches when the loading screen is left; nothing else reads it yet.
    static Object store;

    // CacheFile.releaseAll drops it as well, counting 1 if it held a value.
    static final int release(int check) {
        int dropped = store != null ? 1 : 0;
        store = null;
        return dropped;
    }
}
