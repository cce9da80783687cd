final class PixelFlags {

    // Cleared by WidgetGroup.clearCaches with the loading-screen caches.
    static boolean dirty;
}
