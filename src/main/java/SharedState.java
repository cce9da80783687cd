/**
 * Static holders for an overlay resource file, a node collection, an object pool and colour
 * texture entries. reset clears the pool and entries only when passed 10527.
 */
final class SharedState {
    // one of the build types that TickQueue.getDefaultLayers lists
    static ResourceFile overlayFile = new ResourceFile("LOCAL", 4);
    static NodeCollection sharedBuffer;
    static ObjectPool sharedState = new ObjectPool();
    static ColorTexture[] entries;

    public static void reset(int direction) {
        if(direction != 10527) {
            return;
        }
        sharedState = null;
        entries = null;
    }
}
