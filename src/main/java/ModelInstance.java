/**
 * Places one object model in the scene at a fixed origin, built from the object definition looked
 * up by modelId. The constructor builds a renderer and a render node through buildModel, which
 * picks tile slots by modelType and the reversed flag. getCachedModel reuses the stored renderer
 * when the canvas accepts its flags and otherwise builds one that is not kept. renderTo and
 * addToScene each take the cached node once and clear it, and they rebuild a node only for
 * interactive instances.
 */
final class ModelInstance extends ObjectEntry implements Disposable {
    private byte modelType;
    private boolean hasLocal;
    private AnimationState mesh;
    /**
     * This is the node built along with the model. renderTo and addToScene hand it out once and
     * then clear it, so a second call finds null.
     */
    private RenderNode cachedWorld;
    private boolean interactive;
    private boolean reversed;
    private boolean shadowed;
    private byte rotation;
    SceneRenderer model;
    private byte subType;

    private short modelId;

    /**
     * The static int fields below are call counters, each one incremented by a single method of
     * this class.
     */
    static int getModelCount;
    static int rayTestCount;
    static int disposeCount;
    static long lastTimestamp = 0L;
    static int localCount;
    static int addCount;
    static int setWorldCount;
    static int getCachedCount;
    static int copyCount;
    static int isShadowedCount;
    static int buildCount;
    static int getSizeCount;
    static int renderCount;
    static int clearShadowCount;
    static int getSubTypeCount;
    static int getMeshCount;
    static int isInteractiveCount;
    static int getInfoCount;

    ModelInstance(Canvas3 canvas, ObjectDefinition4 def, int type, int originX, int originY, int originZ,
                  boolean isReversed, int rot, int sub, boolean shadowFlag) {
        super(originX, originY, originZ, AnimationFrame.lookupTable(sub, rot, 84));
        // hasLocal makes resolveNode create a one-entry MatchTable; reversed instances never get
        // one.
        this.hasLocal = def.modelCacheState != 0 && !isReversed;
        this.reversed = isReversed;
        this.posZ = originZ;
        this.modelType = (byte)type;
        this.rotation = (byte)rot;
        this.subType = (byte)sub;
        this.shadowed = shadowFlag;
        this.posX = originX;
        this.modelId = (short)def.id;
        // An instance is interactive only with a capable canvas, a definition that casts shadows,
        // no reversal and a nonzero preference level. Only interactive instances get a node
        // rebuilt on demand in renderTo and addToScene.
        this.interactive = canvas.isCapable() && def.castsShadow && !this.reversed &&
                Preferences.instance.getLevelValue(TerrainLightmap.lastRegion, (byte) 91) != 0;
        // Flag 65536 is set only for shadowed instances, and applyState later clears that same bit
        // from the model's flags.
        int flags = 2048;
        if (this.shadowed) {
            flags |= 65536;
        }
        ClientConfig result = this.buildModel(flags, false, canvas, this.interactive);
        if (result != null) {
            this.model = result.renderer;
            this.cachedWorld = result.node;
            if (this.shadowed) {
                // A shadowed instance keeps a copy of the built renderer, made with the same
                // flags, instead of the built one.
                this.model = this.model.createCopy((byte)0, flags, false);
            }
        }
    }

    public final int getId(int code) {
        ++getInfoCount;
        // modelId is a short, so the mask restores ids above 32767: id 40000 is stored as -25536
        // and comes back as 40000. Any code other than -5582 gets -71 instead of the id.
        return code != -5582 ? -71 : this.modelId & '\uffff';
    }

    /**
     * Only a code below 91 drops the cached node, but the counter rises for every code.
     */
    final void bindNode(byte code, Canvas3 canvas) {
        if (code < 91) {
            this.cachedWorld = null;
        }
        ++setWorldCount;
    }

    public final int getConfig(int code) {
        if (code != 20377) {
            return -103;
        }
        ++getSubTypeCount;
        return this.subType;
    }

    final boolean isVisible(int code) {
        if (code != 0) {
            this.modelId = -28;
        }
        ++isShadowedCount;
        return this.shadowed;
    }

    public final int getType(byte code) {
        if (code <= 35) {
            return -86;
        }
        ++getSizeCount;
        return this.rotation;
    }

    // Disposable's names for renderTo and addToScene.
    public final void precompute(int check, Canvas3 toolkit) {
        renderTo(check, toolkit);
    }

    public final void release(int check, Canvas3 toolkit) {
        addToScene(check, toolkit);
    }

    public final void renderTo(int code, Canvas3 canvas) {
        ++renderCount;
        RenderNode node;
        // Any code other than 27921 first calls copyRegion with a null source. That copies
        // nothing, but because mode 6 is not -8763 it disposes and rebuilds the model.
        if (code != 27921) {
            this.copyRegion(null, 112, null, -39, 6, 27, true);
        }
        // With no cached node, an interactive instance builds a fresh one with flags 262144 and a
        // non-interactive one draws nothing. A cached node is cleared as it is taken.
        if (this.cachedWorld == null && this.interactive) {
            ClientConfig result = this.buildModel(262144, false, canvas, true);
            node = result != null ? result.node : null;
        } else {
            node = this.cachedWorld;
            this.cachedWorld = null;
        }
        if (node != null) {
            NodeLink.drawLayers(node, this.modelType, this.posX, this.posZ, null);
        }
    }

    /**
     * Disposes first unless code is 17925. The -87 passed on is below -29, so the cached mesh
     * survives.
     */
    public final SceneRenderer getRenderer(int index, int code, Canvas3 canvas) {
        getModelCount++;
        if (code != 17925) {
            this.dispose(false);
        }
        return this.getCachedModel(index, canvas, (byte) -87);
    }

    private final SceneRenderer getCachedModel(int key, Canvas3 canvas, byte code) {
        if (code >= -29) {
            mesh = null;
        }
        getCachedCount++;
        // The stored renderer is returned when compareFlags reports 0 for its flags against the
        // requested key. Otherwise a new renderer is built and returned without being stored, so
        // later calls with the same key build again.
        if (this.model != null && canvas.compareFlags(this.model.getFlags(), key) == 0) {
            return this.model;
        }
        ClientConfig result = this.buildModel(key, false, canvas, false);
        return result != null ? result.renderer : null;
    }

    /**
     * Looks the definition up by the unsigned modelId. Reversed instances use slots[0] with the
     * overlay slot of modelType. Others use slots[modelType] with slots[modelType + 1], except
     * that the latter becomes null for modelType 3 or more when the control flag is 0; for
     * example, modelType 1 gives slots[1] and slots[2].
     */
    private final ClientConfig buildModel(int flags, boolean reset, Canvas3 canvas, boolean interactiveFlag) {
        int check = client.controlFlag;
        if (reset) {
            this.getConfig(-106);
        }
        ++buildCount;
        ObjectDefinition4 def = NpcRefs.npcTypes.get(this.modelId & '\uffff', (byte) 123);
        TileGrid2 slot;
        TileGrid2 altSlot;
        if (this.reversed) {
            slot = AbstractWidget.slots[0];
            altSlot = ClipShape.overlaySlots[this.modelType];
            if (check == 0) {
                return def.getWorldModel(altSlot, this.rotation, this.posX, this.subType, 31302, canvas, this.posZ,
                        interactiveFlag, this.posY, slot, flags);
            }
        }

        if (this.modelType >= 3) {
            slot = null;
            if (check != 0) {
                slot = AbstractWidget.slots[1 + this.modelType];
            }
        } else {
            slot = AbstractWidget.slots[1 + this.modelType];
        }
        altSlot = AbstractWidget.slots[this.modelType];
        return def.getWorldModel(altSlot, this.rotation, this.posX, this.subType, 31302, canvas, this.posZ, interactiveFlag,
                this.posY, slot, flags);
    }

    final boolean tryMove(int screenX, int screenY, int code, Canvas3 canvas) {
        // Codes below 117 report a miss. Otherwise a renderer is fetched with key 131072, the
        // transform is moved to this instance's position, and the screen point is tested against
        // the model.
        if (code < 117) {
            return false;
        }
        rayTestCount++;
        SceneRenderer renderer = this.getCachedModel(131072, canvas, (byte) -96);
        if (renderer != null) {
            Canvas4 surface = canvas.getTransform();
            surface.drawLine(this.posX, posY, posZ);
            return renderer.containsPoint(screenX, screenY, surface, false);
        }
        return false;
    }

    // ReleasableModel's name for dispose.
    public final void release(boolean keep) {
        dispose(keep);
    }

    /**
     * Clears the renderer's state. Unless skipRebuild is set, it then builds a model with flags 3
     * and no canvas and discards the result.
     */
    public final void dispose(boolean skipRebuild) {
        if (model != null) {
            model.clearState();
        }
        ++disposeCount;
        if (!skipRebuild) {
            this.buildModel(3, false, null, false);
        }
    }

    final void applyState(int code) {
        this.shadowed = false;
        ++clearShadowCount;
        if (this.model != null) {
            // -65537 has every bit set except 65536, so this removes only the shadow bit set in
            // the constructor.
            this.model.setFogDepth(this.model.getFlags() & -65537);
        }
        // tryMove receives code 18, which is below its 117 threshold, so it returns false at once.
        if (code <= 118) {
            this.tryMove(73, -53, 18, null);
        }
    }

    final void copyRegion(AbstractScene source, int offsetX, Canvas3 canvas, int offsetY, int mode, int offsetZ, boolean flag) {
        // Copying happens only from another ModelInstance or a SceneLoc, and only when both sides
        // have a model; the offsets are passed in the order Y, X, Z. A null source goes straight
        // to the mode check.
        if (source instanceof ModelInstance) {
            ModelInstance other = (ModelInstance) source;
            if (this.model != null && other.model != null) {
                this.model.copyFrom(other.model, offsetY, offsetX, offsetZ, flag);
            }

        } else if (source instanceof SceneLoc) {
            SceneLoc loc = (SceneLoc) source;
            if (this.model != null && loc.model != null) {
                this.model.copyFrom(loc.model, offsetY, offsetX, offsetZ, flag);
            }
        }
        // Every mode except -8763 disposes and rebuilds after the copy.
        if (mode != -8763) {
            this.dispose(false);
        }
        ++copyCount;
    }

    public final boolean isReady(boolean force) {
        ++isInteractiveCount;
        if (force) {
            return true;
        } else {
            return this.interactive;
        }
    }

    /**
     * Returns null when there is no model. Otherwise it positions the transform at the origin,
     * binds the model to it with the table's first entry or null, and returns the table, which
     * exists only when hasLocal is set.
     */
    final MatchTable resolveNode(Canvas3 canvas, byte code) {
        ++localCount;
        if (this.model == null) {
            return null;
        } else {
            Canvas4 surface = canvas.getTransform();
            surface.drawLine(this.posX, this.posY, this.posZ);
            MatchTable table = null;
            if (this.hasLocal) {
                table = LinkFactory.create(1, (byte) -101);
            }
            // Codes from -47 up also refresh the mesh. lookupSprite receives 124, above its 121
            // threshold, so an existing mesh is kept.
            if (code >= -47) {
                this.lookupSprite((byte) 124, null);
            }
            this.model.setModel(surface, table == null ? null : table.entries[0], 0);
            return table;
        }
    }

    /**
     * Codes up to 121 force the mesh to be rebuilt. It is created lazily from the renderer fetched
     * with key 0 at this instance's position and then reused.
     */
    final AnimationState lookupSprite(byte code, Canvas3 canvas) {
        if (code <= 121) {
            this.mesh = null;
        }
        if (this.mesh == null) {
            this.mesh = ModelLoader.createEntry(255, this.getCachedModel(0, canvas, (byte) -43), this.posX, this.posY, this.posZ);
        }
        ++getMeshCount;
        return this.mesh;
    }

    public final void addToScene(int code, Canvas3 canvas) {
        ++addCount;
        // Only code -20929 places anything, though every call is counted. The node is taken as in
        // renderTo but placed through LayerPlacer instead of drawn.
        if (code != -20929) {
            return;
        }
        RenderNode node;
        if (this.cachedWorld == null && this.interactive) {
            ClientConfig result = this.buildModel(262144, false, canvas, true);
            node = result != null ? result.node : null;
        } else {
            node = this.cachedWorld;
            this.cachedWorld = null;
        }

        if (node != null) {
            LayerPlacer.place(node, this.modelType, this.posX, this.posZ, null);
        }
    }
}
