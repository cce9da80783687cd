/**
 * Placed scene object that keeps its definition id, type, orientation and size in narrowed fields
 * and gets models through lookupModelEntry. That lookup reads the definition from NpcRefs.npcTypes
 * and chooses one or two slot grids. The constructor's lookup leaves a pending node and a renderer
 * in modelRef. processInput or onRefresh uses the pending node once, placing or drawing its
 * layers, and after that a fresh lookup runs only while hasModel is set. resolveModel reuses
 * modelRef when its flags match, and getRenderer, tryMove and lookupSprite go through it. Static
 * helpers project a ground point and decode a byte string.
 */
final class SceneObject extends AbstractWidget implements Disposable {

    static int readCount;
    /**
     * Every read masks with 65535, so ids from 0 to 65535 come back unchanged.
     */
    private short objectId;
    static ObjectDefinition2 modelCache = new ObjectDefinition2();
    private boolean hasModel;
    static int layerCount;
    static int setupCount;
    static int tickCount;
    static int refreshCount;
    private byte orientationValue;
    private boolean hidden;
    static int updateCount;
    static int animCount;
    private RenderNode pendingModel;
    static int loadCount;
    static byte[][] tileFlags;
    static int stringCount;
    static int lookupCount;
    private SceneRenderer modelRef;
    private AnimationState layerNode;
    private byte typeByte;
    static int activateCount;
    static int resolveCount;
    private boolean animated;
    static GroupCache pendingShape;
    static int interactCount;
    static int intersectCount;
    static int rotateCount;
    static int heightCount;
    private byte sizeByte;
    static int visibleCount;

    SceneObject(Canvas3 canvas, ObjectDefinition4 def,
                int sizeArg, int originX, int originY, int extraArg,
                boolean hiddenFlag, int kind, int variant, int flags,
                int charVal, int shortVal) {
        super(originX, originY, extraArg, kind, variant, flags, AnimationFrame.lookupTable(shortVal, charVal, 84));
        // Only objects whose definition has a nonzero modelCacheState and that are not hidden are
        // animated.
        animated = def.modelCacheState != 0 && !hiddenFlag;
        originZ = extraArg;
        this.originX = originX;
        // orientationValue and typeByte keep the low 8 bits, so shortVal 200 reads back as -56;
        // objectId keeps the low 16 bits.
        orientationValue = (byte)shortVal;
        objectId = (short)def.id;
        typeByte = (byte)charVal;
        this.sizeByte = (byte)sizeArg;
        hidden = hiddenFlag;
        // hasModel and the other fields that lookupModelEntry reads are set before the lookup,
        // which also receives hasModel as an argument.
        hasModel = canvas.supportsEffects() && def.castsShadow
                && !hidden && Preferences.instance.getLevelValue(TerrainLightmap.lastRegion, (byte) 91) != 0;
        // 17868 passes lookupModelEntry's check, so modelCache is kept.
        ClientConfig cfg = lookupModelEntry(canvas, 17868, 2048, hasModel);
        if (cfg != null) {
            pendingModel = cfg.node;
            modelRef = cfg.renderer;
        }
    }

    /**
     * Any argument but -5582 returns 63 without counting. def.id 40000, stored as -25536, comes
     * back as 40000.
     */
    public final int getId(int arg0) {
        if (arg0 != -5582)
            return 63;
        visibleCount++;
        return objectId & 65535;
    }

    // ReleasableModel's name for onStateChange.
    public final void release(boolean keep) {
        onStateChange(keep);
    }

    /**
     * With false it calls onRefresh(-31, null), which only counts and returns at its -20929 check.
     */
    public final void onStateChange(boolean arg0) {
        updateCount++;
        if (modelRef != null)
            modelRef.clearState();
        if (!arg0)
            onRefresh(-31, null);
    }

    public final void onRefresh(int arg0, Canvas3 arg1) {
        activateCount++;
        RenderNode model = null;
        // A failed check returns before pendingModel is touched, so the pending node stays for a
        // later call.
        if (arg0 != -20929)
            return;
        if (pendingModel == null && hasModel) {
            ClientConfig cfg = lookupModelEntry(arg1, 17868, 262144, true);
            model = cfg == null ? null
                    : cfg.node;
        } else {
            model = pendingModel;
            pendingModel = null;
        }
        if (model != null)
            NodeLink.drawLayers
                    (model, (byte)sizeByte,
                            originX, originZ,
                            null);
    }

    // Disposable's names for processInput and onRefresh.
    public final void precompute(int check, Canvas3 toolkit) {
        processInput(check, toolkit);
    }

    public final void release(int check, Canvas3 toolkit) {
        onRefresh(check, toolkit);
    }

    public final void processInput(int arg0, Canvas3 arg1) {
        loadCount++;
        // Any argument but 27921 turns hasModel off first, so only a pending node can be placed.
        // With 27921, the key -10053 + 27921 is 17868.
        if (arg0 != 27921)
            hasModel = false;
        RenderNode model = null;
        if (pendingModel == null && hasModel) {
            ClientConfig cfg = lookupModelEntry(arg1, -10053 + arg0, 262144, true);
            model = cfg != null
                    ? cfg.node : null;
        } else {
            model = pendingModel;
            pendingModel = null;
        }
        if (model != null)
            LayerPlacer.place
                    (model, (byte)sizeByte,
                            originX, originZ, null);
    }

    /**
     * Any argument but 20377 turns hasModel back on. The orientation is returned sign-extended.
     */
    public final int getConfig(int arg0) {
        if (arg0 != 20377)
            hasModel = true;
        rotateCount++;
        return orientationValue;
    }

    public static void clearStaticCaches(byte arg0) {
        tileFlags = null;
        if (arg0 != -20)
            readStringFromBytes(105, null, (byte) -61, 3);
        modelCache = null;
        pendingShape = null;
    }

    static final void drawPlacedObject
            (int depth, int left, int baseHeight,
             int unusedA, int tileY, int tileX,
             int unusedB, int unusedC, int tileZ, byte salt) {
        setupCount++;
        // Projects only when tileX is between 512 and (areaWidth - 2) * 512, for example up to
        // 52224 for areaWidth 104, and tileZ likewise with areaLength. Outside that range,
        // scratch[0] and scratch[1] are set to -1.
        if (~tileX > -513 || ~tileZ > -513
                || tileX > -1024 + MapSize.areaWidth * 512
                || tileZ > (-2 + SpriteData.areaLength) * 512) {
            int[] scratch = ProjectionBuffer.scratch;
            ProjectionBuffer.scratch[1] = -1;
            scratch[0] = -1;
        } else {
            int adjustedY = HeightMap.getHeight(tileX, -1, tileY, tileZ) + -baseHeight;
            // The depth rotation covers only this projection: it is reversed with -depth and set
            // on the renderer again afterwards.
            MainView.context.rotate(depth, 0, 0);
            LocationSpawn.activeRenderer.setTransform(MainView.context);
            LocationSpawn.activeRenderer.projectPoint
                    (tileX, adjustedY,
                            tileZ, ProjectionBuffer.scratch);
            MainView.context.rotate(-depth, 0, 0);
            LocationSpawn.activeRenderer.setTransform(MainView.context);
            // Throws ArithmeticException for salt from -28 to 54, where the divisor is 0.
            int saltCheck = -67 / ((13 - salt) / 42);
        }
    }

    /**
     * Arguments below 35 first run tryMove with a null canvas. typeByte is returned sign-extended.
     */
    public final int getType(byte arg0) {
        if (arg0 < 35)
            tryMove(-45, 116, -107, null);
        readCount++;
        return typeByte;
    }

    public final SceneRenderer getRenderer
            (int arg0, int arg1, Canvas3 arg2) {
        resolveCount++;
        // Only 17925 proceeds, and the 63 passed on keeps hasModel.
        if (arg1 != 17925)
            return null;
        return resolveModel(arg0, (byte) 63, arg2);
    }

    /**
     * true returns true without counting; false reports hasModel.
     */
    public final boolean isReady(boolean arg0) {
        if (arg0)
            return true;
        interactCount++;
        return hasModel;
    }

    private final ClientConfig lookupModelEntry
            (Canvas3 arg0, int arg1, int arg2, boolean arg3) {
        refreshCount++;
        // The definition is fetched by the unsigned objectId, and any arg1 but 17868 drops
        // modelCache.
        ObjectDefinition4 def = NpcRefs.npcTypes.get(objectId & 65535, (byte) 99);
        if (arg1 != 17868)
            modelCache = null;
        TileGrid2 primary;
        TileGrid2 secondary;
        // Hidden objects use overlay slot sizeByte and base slot 0. Others use slot sizeByte plus
        // slot sizeByte + 1 while sizeByte is below 3, so sizeByte 1 pairs slots 1 and 2 and
        // sizeByte 3 has no second slot.
        if (hidden) {
            primary = ClipShape.overlaySlots[sizeByte];
            secondary = AbstractWidget.slots[0];
        } else {
            primary = AbstractWidget.slots[sizeByte];
            secondary = ~sizeByte > -4
                    ? AbstractWidget.slots[sizeByte + 1] : null;
        }
        return def.getWorldModel(primary, typeByte, originX,
                orientationValue, 31302,
                arg0, originZ, arg3,
                originY, secondary, arg2);
    }

    private final SceneRenderer resolveModel(int arg0, byte arg1, Canvas3 arg2) {
        if (arg1 != 63)
            hasModel = false;
        lookupCount++;
        // modelRef is reused when compareFlags returns 0 for its flags and arg0. Otherwise a
        // lookup with arg3 false runs, and its renderer is returned without replacing modelRef.
        if (modelRef != null
                && ~arg2.compareFlags(modelRef.getFlags(), arg0) == -1)
            return modelRef;
        // 63 XOR 0x45f3 is 17868, the value lookupModelEntry accepts.
        ClientConfig cfg = lookupModelEntry
                (arg2, arg1 ^ 0x45f3, arg0,
                        false);
        if (cfg != null)
            return cfg.renderer;
        return null;
    }

    final int getLayoutValue(int arg0) {
        heightCount++;
        // Arguments from -95 up return 9; lower ones give the renderer's cycle, or 0 without one.
        if (arg0 >= -95)
            return 9;
        if (modelRef != null)
            return modelRef.getCycle();
        return 0;
    }

    final void bindNode(byte arg0, Canvas3 arg1) {
        tickCount++;
        // Arguments below 91 set sizeByte to 11, which later indexes the slot arrays.
        if (arg0 < 91)
            sizeByte = (byte) 11;
    }

    final AnimationState lookupSprite(byte arg0, Canvas3 arg1) {
        if (arg0 <= 121)
            tryMove(-78, -81, -63, null);
        // Built on the first call from the renderer for flags 0 and then returned from the field.
        if (layerNode == null)
            layerNode = ModelLoader.createEntry
                    (255, resolveModel
                                    (0, (byte) 63, arg1),
                            originX, originY, originZ);
        layerCount++;
        return layerNode;
    }

    final boolean tryMove
            (int arg0, int arg1, int arg2, Canvas3 arg3) {
        intersectCount++;
        // The renderer for flags 131072 tests the point (arg0, arg1) with a matrix translated to
        // the object's origin. With no renderer, the result is false.
        SceneRenderer model =
                resolveModel
                        (131072, (byte) 63, arg3);
        if (model != null) {
            Canvas4 canvas = arg3.createMatrix();
            canvas.setTranslation(originX, originY, originZ);
            return model.containsPoint
                    (arg0, arg1, canvas, false);
        } else if (arg2 < 117)
            return false;
        return false;
    }

    final MatchTable resolveNode(Canvas3 arg0, byte arg1) {
        if (arg1 > -47)
            return null;
        animCount++;
        if (modelRef == null)
            return null;
        Canvas4 canvas = arg0.createMatrix();
        canvas.setTranslation(anchorY + originX, originY, originZ + fieldG);
        MatchTable match = null;
        // Only animated objects get a one-entry match table, whose first entry goes to setModel;
        // others pass null.
        if (animated)
            match = LinkFactory.create
                    (1, (byte) -97);
        modelRef.setModel(canvas, match != null
                ? match.entries[0] : null, 0);
        return match;
    }

    static final String readStringFromBytes
            (int arg0, byte[] arg1, byte arg2, int arg3) {
        stringCount++;
        // Copies arg0 bytes of arg1 from index arg3 and drops zero bytes, so the result can be
        // shorter than arg0. An arg2 other than -114 clears tileFlags.
        char[] chars = new char[arg0];
        int outIndex = 0;
        if (arg2 != -114)
            tileFlags = null;
        for (int i = 0; ~i > ~arg0; i++) {
            int value = 255 & arg1[i + arg3];
            if (~value != -1) {
                // Bytes 128 to 159 go through cp1252Chars, and an unmapped 0 becomes '?'. Every
                // other nonzero byte becomes the char with the same code.
                if (~value <= -129 && ~value > -161) {
                    char c = Cp1252Cache.cp1252Chars[value - 128];
                    if (c == 0)
                        c = '?';
                    value = c;
                }
                chars[outIndex++] = (char)value;
            }
        }
        return new String(chars, 0, outIndex);
    }
}
