/**
 * A scene entity that hands almost all work to a Walker built from an ObjectDefinition4. Drawing,
 * binding and hit testing each ask the Walker for a SceneRenderer with their own flag value and,
 * when one comes back, pass the entity's colorValue, brightness and frameIndex to the canvas
 * matrix through GA before using it. resolveNode draws the model and keeps an AnimationState from
 * its first successful draw, reusing it on later draws; lookupSprite returns it. Interface methods
 * with other names forward to these, and static counters record calls.
 */
final class ModelEntity extends AnimationFrame implements Disposable {
    static int actionCalls;
    static int readyCalls;
    static int tickCalls;
    static int setAnimCalls;
    static int rotationCalls;
    static int frameCalls;
    static int loadCalls;
    static int createCalls;
    static int testCalls;
    static int xCalls;
    static int headingCalls;
    static int hasAnimCalls;
    static int renderableCalls;
    static int headingQueries;
    static int renderCalls;
    static float[] glParams = new float[4];
    /**
     * True when definition.modelCacheState is not 0 (~x != -1) and the entity is not mirrored;
     * only then does resolveNode create a MatchTable and pass its first entry to the render call.
     */
    private boolean cacheable;
    Walker model;
    /**
     * Null until resolveNode first gets a renderer; after that it is passed to
     * NullOutputStream.draw on each draw instead of being rebuilt.
     */
    private AnimationState cachedModel;
    static int copyCalls;
    static int animCalls;

    public final boolean isReady(boolean reset) {
        readyCalls++;
        if (reset) {
            model = null;
        }
        return model.isVisible(77);
    }

    // ReleasableModel's name for tick.
    public final void release(boolean keep) {
        tick(keep);
    }

    public final void tick(boolean skipCheck) {
        if (!skipCheck) {
            isReady(true);
        }
        tickCalls++;
    }

    public static void clearSharedBuffer(int check) {
        if (check != 21268) {
            clearSharedBuffer(60);
        }
        glParams = null;
    }

    final boolean isVisible(int check) {
        if (check != 0) {
            model = null;
        }
        hasAnimCalls++;
        return false;
    }

    // Disposable's names for applyState and getRenderable.
    public final void precompute(int check, Canvas3 toolkit) {
        applyState(check, toolkit);
    }

    public final void release(int check, Canvas3 toolkit) {
        getRenderable(check, toolkit);
    }

    public final void applyState(int check, Canvas3 canvas) {
        actionCalls++;
        model.placeAt((byte) -85, canvas);
        if (check != 27921) {
            isReady(true);
        }
    }

    final MatchTable resolveNode(Canvas3 canvas, byte check) {
        frameCalls++;
        // Drawing asks for a renderer with 2048; a null renderer ends the call with no drawing and
        // leaves cachedModel unchanged.
        SceneRenderer sceneModel = model.createRenderer(true, 2048, colorValue, frameIndex, 0, canvas, false);
        if (sceneModel == null) {
            return null;
        }
        if (check >= -47) {
            glParams = null;
        }
        Canvas4 matrix = canvas.getMatrix();
        matrix.GA(colorValue, brightness, frameIndex);
        MatchTable table = null;
        if (cacheable) {
            table = LinkFactory.create(1, (byte) -86);
        }
        model.draw(canvas, matrix, spanX, offsetZ, sceneModel, originX, originY, (byte) -75, true);
        // When the Walker has a buffer the canvas renders through its source; otherwise the
        // renderer takes the matrix directly.
        if (model.buffer != null) {
            canvas.renderAnimated(sceneModel, model.buffer.getSource(), matrix, table != null ? table.entries[0] : null, 0);
        } else {
            sceneModel.setModel(matrix, table != null ? table.entries[0] : null, 0);
        }
        // The first successful draw builds cachedModel from this renderer and returns; every later
        // draw hands both to NullOutputStream.draw.
        if (cachedModel == null) {
            cachedModel = ModelLoader.createEntry(255, sceneModel, colorValue, brightness, frameIndex);
            return table;
        }
        NullOutputStream.draw(brightness, 96, colorValue, sceneModel, cachedModel, frameIndex);
        return table;
    }

    final AnimationState lookupSprite(byte check, Canvas3 canvas) {
        if (check <= 121) {
            return null;
        }
        createCalls++;
        return cachedModel;
    }

    final void bindNode(byte check, Canvas3 canvas) {
        if (check <= 91) {
            return;
        }
        loadCalls++;
        // Binding asks with 262144 and true as the last argument, draws with false and keeps no
        // AnimationState; with no renderer nothing happens.
        SceneRenderer sceneModel = model.createRenderer(true, 262144, colorValue, frameIndex, 0, canvas, true);
        if (sceneModel != null) {
            Canvas4 matrix = canvas.getMatrix();
            matrix.GA(colorValue, brightness, frameIndex);
            model.draw(canvas, matrix, spanX, offsetZ, sceneModel, originX, originY, (byte) -72, false);
        }
    }

    ModelEntity(Canvas3 canvas, ObjectDefinition4 definition, int x, int y, int sizeX,
                int sizeY, int sizeZ, boolean mirrored, int rotation, int tileX,
                int tileY, int tileZ, int animId, int flagArg, int key) {
        // The clip flag passed up is true only for definitions whose clipType is 1.
        super(x, sizeX, sizeY, sizeZ, rotation, tileX, tileY, tileZ,
                definition.clipType == 1,
                RouteState.checkFlags(animId, flagArg, 19218));
        model = new Walker(canvas, definition, animId, flagArg, x, y, sizeX, sizeZ, mirrored, key);
        cacheable = ~definition.modelCacheState != -1 && !mirrored;
    }

    final void applyState(int check) {
        renderCalls++;
        if (check < 118) {
            return;
        }
        throw new IllegalStateException();
    }

    final boolean tryMove(int pointX, int pointY, int check, Canvas3 canvas) {
        testCalls++;
        // Hit testing asks with 131072 and returns false when no renderer comes back; otherwise
        // the renderer tests the point against the prepared matrix.
        SceneRenderer sceneModel = model.createRenderer(false, 131072, colorValue, frameIndex, 0, canvas, false);
        if (sceneModel == null) {
            return false;
        }
        if (check < 117) {
            bindNode((byte) -43, null);
        }
        Canvas4 matrix = canvas.getMatrix();
        matrix.GA(colorValue, brightness, frameIndex);
        return sceneModel.containsPoint(pointX, pointY, matrix, false);
    }

    public final int getType(byte check) {
        if (check <= 35) {
            return -73;
        }
        xCalls++;
        return model.typeId;
    }

    public final int getId(int check) {
        if (check != -5582) {
            return 105;
        }
        setAnimCalls++;
        return model.defId;
    }

    final int computeFrame(int check) {
        if (check != 3891) {
            cacheable = true;
        }
        rotationCalls++;
        return model.getHeightOffset((byte) 107);
    }

    public final void getRenderable(int check, Canvas3 canvas) {
        model.release(106, canvas);
        if (check != -20929) {
            tryMove(-118, -98, -47, null);
        }
        animCalls++;
    }

    public final int getConfig(int check) {
        if (check != 20377) {
            return -72;
        }
        headingCalls++;
        return model.sizeExtra;
    }

    final void copyRegion(AbstractScene scene, int posX, Canvas3 canvas, int posZ, int check, int plane, boolean force) {
        copyCalls++;
        if (check != -8763) {
            resolveNode(null, (byte) -7);
        }
        throw new IllegalStateException();
    }

    public final SceneRenderer getRenderer(int flags, int check, Canvas3 canvas) {
        renderableCalls++;
        if (check != 17925) {
            tick(false);
        }
        // Uses the caller's flags with zero position values, unlike the other requests, which pass
        // colorValue and frameIndex.
        return model.createRenderer(false, flags, 0, 0, 0, canvas, false);
    }
}
