/**
 * A loading-screen element that draws one sprite of the group its spec names (ScrollWidget). The
 * sprite is made for the active renderer when the element is initialised.
 */
abstract class RenderTarget implements Interactive {
    // The value that LinkedNode2.resetState clears with the packet state.
    static Object active;
    GroupCache cache;

    /** Whether the models of a placed loc are loaded (ResourceHelper.checkAllTypes). */
    static final boolean isReady(Disposable loc, int check) {
        return AssetLoader.isReady(loc.getId(-5582), loc.getType((byte) 114), check);
    }
    RenderSlot spec;
    ColorTexture sprite;

    RenderTarget(GroupCache cache, RenderSlot spec) {
        this.cache = cache;
        this.spec = spec;
    }

    public final boolean hasContent(int check) {
        return cache.isGroupReady((byte) 123, spec.priority);
    }

    public final void initViewport(byte check) {
        sprite = LocationSpawn.activeRenderer.createSprite(IndexedSprite.loadFrame(cache, spec.priority), true);
    }

    public final void updateViewport(boolean update, byte check) {
        drawScrolling(update, check);
    }

    abstract void drawScrolling(boolean active, byte mode);
}
