final class SharedCache {

    // Dropped by WidgetGroup.clearCaches when the loading screen is left; nothing else reads it yet.
    static Object store;
}
