/**
 * Builds texture objects for sprite ids on demand and keeps them in a 256-entry LruCache keyed by
 * id. spriteSource supplies definitions and pixels, and loader creates the objects. The static
 * methods set scene-wide renderer state (lighting and camera field of view) and a hover flag
 * derived from the current tile position.
 */
final class SpriteCache
{
    /** Sprites shaded by the scene lighting; null until rebuilt (5424). */
    static int[] shaded;

    private RenderContext2 loader;
    static IntCache textureLoader;
    static int cameraCalls;
    static int clearCalls;
    static int updateCalls;
    static int getSpriteCalls;
    static int hoverCalls;
    static int drawCalls;
    static int lastHover = 0;
    static KeyPress[] objectPool = new KeyPress[128];
    private LruCache spriteMap;
    private Callback2 spriteSource;

    final void resetCache(int i)
    {
        hoverCalls++;
        if(i != -118989143)
            loader = null;
        // With the expected i of -118989143, the prune's second argument is 14583.
        spriteMap.prune(5, i + 119003726);
    }

    static final void drawScene(byte byte0)
    {
        drawCalls++;
        // Brightness is scaled by 0.1 on a base of 0.7; brightness 3 gives 1.0 times the rotation.
        LocationSpawn.activeRenderer.ha((Preferences.instance.brightness * 0.1F + 0.7F) * PixelSource.rotation);
        int j = -92 / ((byte0 - 11) / 63);
        // Java masks int shift counts to five bits, so each of these shifts is a shift left by 2.
        // The light's colour, ambient and diffuse levels are op 5424's first three values, in its order.
        LocationSpawn.activeRenderer.YA(SceneColours.ambient, LoginTexts.diffuseColour, Lighting.intensity, RenderUtil.lastMode << 1798531650, StatTracker.threshold << -1522177278, LightState.directionZ << 173457378);
        LocationSpawn.activeRenderer.applyState(BaseState.sceneState);
    }

    static final void updateHover(int i)
    {
        updateCalls++;
        SceneSource.flagValue = 0;
        // Java masks both shift counts to five bits, so each is a shift right by 9, and the double
        // minus adds baseX.
        int tileX = (MipmapGenerator.lastTexture.colorValue >> 1191629705) - -WorldOrigin.baseX;
        int tileY = (MipmapGenerator.lastTexture.frameIndex >> -118989143) + ModelDecoder.releaseCount;
        // ~v <= -(n+1) means v >= n, so this range is tileX 3053 to 3156 and tileY 3056 to 3136.
        if(~tileX <= -3054 && ~tileX >= -3157 && tileY >= 3056 && tileY <= 3136)
            SceneSource.flagValue = 1;
        // tileX 3072 to 3118 with tileY 9492 to 9535 also sets the flag.
        if(~tileX <= -3073 && ~tileX >= -3119 && ~tileY <= -9493 && ~tileY >= -9536)
            SceneSource.flagValue = 1;
        // ~flag == -2 means the flag is 1. tileX 3139 to 3199 with tileY 3008 to 3062 clears it
        // again, which overlaps the first range only at tileX 3139 to 3156 and tileY 3056 to 3062.
        if(~SceneSource.flagValue == -2 && tileX >= 3139 && ~tileX >= -3200 && ~tileY <= -3009 && ~tileY >= -3063)
            SceneSource.flagValue = 0;
        if(i > -126)
            lastHover = -56;
    }

    public static void reset(byte byte0)
    {
        objectPool = null;
        textureLoader = null;
        if(byte0 != 121)
            reset((byte)-39);
    }

    final void clearSprites(int i)
    {
        spriteMap.clear(false);
        clearCalls++;
        int j = -81 % ((i - -10) / 54);
    }

    final TextureObject getSprite(boolean flag, int spriteId)
    {
        getSpriteCalls++;
        Object obj = spriteMap.get((long)spriteId, -77);
        // A cache hit returns before flag or readiness are checked, so updateHover runs only on
        // misses.
        if(obj != null)
            return (TextureObject)obj;
        if(flag)
            updateHover(-121);
        // When the source is not ready the method returns null and caches nothing, so the next
        // call asks again.
        if(!spriteSource.isReady(spriteId, 44))
            return null;
        TextureDef def = spriteSource.getDefinition(-106, spriteId);
        // Low-detail definitions are 64 pixels square; all others use the loader's size.
        int size = !def.lowDetail ? loader.textureSize : 64;
        TextureObject sprite;
        if(def.floatPixels && loader.supportsFloatTextures())
        {
            float pixels[] = spriteSource.getFloatPixels(spriteId, 8171, size, size, false, 0.7F);
            // ~def.alpha != -1 is the same test as def.alpha != 0.
            sprite = loader.createFloatSprite(PlasmaTexture.rgbaFormat, size, ~def.alpha != -1, 106, pixels, size);
            // With the control flag set, the float sprite is not returned, and the integer path
            // below replaces it.
            if(client.controlFlag == 0)
            {
                sprite.setWrap(def.wrapX, (byte)-68, def.wrapY);
                spriteMap.put(spriteId, true, sprite);
                return sprite;
            }
        }
        int pixels[] = !def.hasAlpha ? spriteSource.getPixels(true, 0.7F, 26409, size, size, spriteId) : spriteSource.getAlphaPixels(true, size, 0.7F, size, spriteId, false);
        sprite = loader.createSprite(size, size, false, pixels, def.alpha != 0);
        sprite.setWrap(def.wrapX, (byte)-68, def.wrapY);
        spriteMap.put(spriteId, true, sprite);
        return sprite;
    }

    SpriteCache(RenderContext2 loader, Callback2 spriteSource)
    {
        spriteMap = new LruCache(256);
        this.spriteSource = spriteSource;
        this.loader = loader;
    }

    static final void updateCamera(int i)
    {
        cameraCalls++;
        // areaWidth 10 gives 344, then 1376 after the multiply by 4, plus 512 for an extended
        // field of view.
        int fov = (int)((double)MapSize.areaWidth * 34.46D);
        fov <<= 2;
        if(LocationSpawn.activeRenderer.usesExtendedFov())
            fov += 512;
        LocationSpawn.activeRenderer.sa(i, fov);
    }

}
