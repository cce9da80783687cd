/**
 * EntityModel is a scene object built from an ObjectDefinition4. It keeps a SceneRenderer handle
 * and a RenderNode that lookupEntry builds from tile-grid slots chosen by state and noLoad. The
 * constructor does the first lookup with flags 2048, or 2048|65536 when pending, and copies the
 * handle for pending objects. loadModel and loadModelRaw each hand out the stored node once; after
 * that, when ready, they rebuild one with flag 262144. findHandle returns the stored handle while
 * its flags satisfy the canvas and otherwise does a fresh lookup, and the static counters tally
 * calls per method.
 */
final class EntityModel extends SceneBase implements Disposable {

    /**
     * Taken at most once by loadModel or loadModelRaw, which null it after handing it on.
     */
    private RenderNode renderNode;
    /**
     * When true, the load methods rebuild a node through lookupEntry with flag 262144 once
     * renderNode has been consumed.
     */
    private boolean ready;
    static int boolCalls;
    static int renderCalls;
    static int loadCalls;
    static int lookupCalls;
    static int flushCalls;
    static int typeCalls;
    static int pendingCalls;
    static int handleCalls;
    static int resetCalls;
    static int placeCalls;
    static int linkCalls;
    /**
     * Read back masked with 0xFFFF so ids above 32767 stay positive: id 40000 is stored as -25536
     * and returned as 40000.
     */
    private short packedId;
    static int sortCalls;
    /**
     * Built lazily by lookupSprite and cleared by bindNode.
     */
    private AnimationState cachedModel;
    /**
     * Adds flag 65536 in the constructor and is cleared by applyState.
     */
    private boolean pending;
    private boolean hasExtra;
    private boolean noLoad;
    static int frameCalls;
    /**
     * findHandle reuses this, and getType with an argument below 35 drops it.
     */
    private SceneRenderer handle;
    private byte typeCode;
    static Pool pool = new Pool(8);
    /**
     * Index into the slot arrays in lookupEntry. isReady(true) sets it to -6, and lookupEntry with
     * arg2 false sets it to 74.
     */
    private byte state;
    static int sortDepth;
    static int clearCalls;
    static int flushCount;
    static int modelCalls;
    static int sentinel = -1;
    static int kindCalls;
    static int[] scratchInts = new int[13];
    static int findCalls;

    /**
     * A true argument overwrites state before ready is returned.
     */
    public final boolean isReady(boolean bool) {
        if (bool) {
            state = (byte) -6;
        }

        boolCalls++;
        return ready;
    }

    final void copyRegion(AbstractScene arg0, int arg1, Canvas3 arg2, int arg3, int arg4, int arg5, boolean arg6) {
        // Any arg4 other than -8763 clears cachedModel, because bindNode clears at 53, which is at
        // most 91.
        if (arg4 != -8763) {
            bindNode((byte) 53, null);
        }

        // Copies only when both objects are EntityModels holding handles; otherwise only the
        // counter moves.
        if (arg0 instanceof EntityModel) {
            EntityModel other = (EntityModel)arg0;
            if (handle != null && other.handle != null) {
                handle.copyFrom(other.handle, arg3, arg1, arg5, arg6);
            }

        }
        placeCalls++;
    }

    final AnimationState lookupSprite(byte arg0, Canvas3 arg1) {
        // Only bytes 122 to 127 get past this guard.
        if (arg0 <= 121) {
            return null;
        }

        modelCalls++;
        // Built from findHandle with flags 0 and kept until bindNode clears it.
        if (cachedModel == null) {
            cachedModel = ModelLoader.createEntry(255, findHandle(0, arg1, true), depth, width, height);
        }

        return cachedModel;
    }

    public final void loadModel(int arg0, Canvas3 arg1) {
        loadCalls++;
        RenderNode node = null;
        // Only -20929 proceeds, though the call is still counted.
        if (arg0 != -20929) {
            return;
        }

        // If not ready and the node is already taken, node stays null and nothing is drawn.
        if (renderNode == null && ready) {
            ClientConfig entry = lookupEntry(arg1, true, true, 262144);
            if (entry != null) {
                node = entry.node;
            }
        } else {
            node = renderNode;
            renderNode = null;
        }

        if (node != null) {
            NodeLink.drawLayers(node, state, depth, height, null);
        }
    }

    // Quicksorts JobQueue.pendingJobs from index right up to index left, pivoting on the middle entry.
    static final void sortEntries(int left, boolean useKey, int key, byte code, boolean desc, int ctx, int right) {
        int clientFlag = client.controlFlag;
        if (code != -121) {
            return;
        }

        sortDepth++;
        // The range runs from right, the low index, to left, the high one. For left 5 and right 1,
        // mid 3's entry is swapped into index 5 as the pivot.
        if (right < left) {
            int mid = (left + right) / 2;
            int store = right;
            RouteState pivot = JobQueue.pendingJobs[mid];
            JobQueue.pendingJobs[mid] = JobQueue.pendingJobs[left];
            JobQueue.pendingJobs[left] = pivot;

            int scan = right;
            // The loop alternates between an end check and a comparison step. A nonzero clientFlag
            // starts at the comparison.
            boolean loopFlag = clientFlag == 0;
            while (true) {
                if (loopFlag) {
                    // ~left >= ~scan is scan >= left, so the scan has reached the pivot slot.
                    if (~left >= ~scan) {
                        JobQueue.pendingJobs[left] = JobQueue.pendingJobs[store];
                        JobQueue.pendingJobs[store] = pivot;
                        // Recurses on right..store-1 and store+1..left, leaving the pivot at
                        // store.
                        sortEntries(store - 1, useKey, key, (byte) -121, desc, ctx, right);
                        sortEntries(left, useKey, key, (byte) -121, desc, ctx, 1 + store);
                        return;
                    }

                    loopFlag = false;
                } else {
                    // ~x >= -1 means x <= 0, so entries ordered at or before the pivot are moved
                    // to store, which then advances.
                    if (~EntryComparator.compare((byte) 120, useKey, key, JobQueue.pendingJobs[scan], pivot, ctx, desc) >= -1) {
                        RouteState temp = JobQueue.pendingJobs[scan];
                        JobQueue.pendingJobs[scan] = JobQueue.pendingJobs[store];
                        JobQueue.pendingJobs[store++] = temp;
                    }

                    scan++;
                    loopFlag = true;
                }
            }
        }
    }

    final void applyState(int arg0) {
        resetCalls++;
        // Cleared even when arg0 is below 118.
        pending = false;
        if (arg0 < 118) {
            return;
        }

        if (handle != null) {
            // Removes bit 0x10000, the pending flag the constructor adds, from the handle's flags.
            handle.setFogDepth(~0x10000 & handle.getFlags());
        }
    }

    private final ClientConfig lookupEntry(Canvas3 arg0, boolean arg1, boolean arg2, int arg3) {
        int clientFlag = client.controlFlag;
        if (!arg2) {
            state = (byte) 74;
        }

        lookupCalls++;
        // The definition is fetched by the unsigned id.
        ObjectDefinition4 definition = NpcRefs.npcTypes.get(packedId & '\uffff', (byte) 91);
        TileGrid2 primary;
        TileGrid2 secondary;
        // With clientFlag 0: state 3 or above gives slots[state] and no secondary grid, and state
        // 1 gives slots[1] and slots[2]. A nonzero clientFlag falls back to the overlay grid with
        // slots[0], as in the noLoad case.
        if (!noLoad) {
            primary = AbstractWidget.slots[state];
            if (state >= 3) {
                secondary = null;
                if (clientFlag == 0) {
                    // 22 is also the constant getType returns.
                    return definition.build(primary, 22, depth, typeCode, 31302, arg0, height, arg1, width, secondary, arg3);
                }
            }

            secondary = AbstractWidget.slots[1 + state];
            if (clientFlag != 0) {
                primary = ClipShape.overlaySlots[state];
                secondary = AbstractWidget.slots[0];
            }
        } else {
            primary = ClipShape.overlaySlots[state];
            secondary = AbstractWidget.slots[0];
        }

        return definition.build(primary, 22, depth, typeCode, 31302, arg0, height, arg1, width, secondary, arg3);
    }

    final void bindNode(byte arg0, Canvas3 arg1) {
        clearCalls++;
        if (arg0 <= 91) {
            cachedModel = null;
        }
    }

    final MatchTable resolveNode(Canvas3 arg0, byte arg1) {
        linkCalls++;
        if (handle == null) {
            return null;
        }

        // getType(96) keeps the handle, because 96 is at least 35.
        if (arg1 >= -47) {
            getType((byte) 96);
        }

        Canvas4 canvas = arg0.getCanvas();
        canvas.drawLine(depth, width, height);
        MatchTable match = null;
        // When hasExtra is set, the first entry of a new MatchTable is passed to setModel.
        if (hasExtra) {
            match = LinkFactory.create(1, (byte) -67);
        }

        handle.setModel(canvas, match != null ? match.entries[0] : null, 0);
        return match;
    }

    /**
     * Drops the shared pool and scratch array. Code 43 makes sortEntries return at once.
     */
    public static void release(int arg0) {
        pool = null;
        scratchInts = null;
        if (arg0 != 0) {
            sortEntries(77, false, 32, (byte) 43, false, 41, 69);
        }
    }

    public final int getConfig(int arg0) {
        typeCalls++;
        // Only 20377 yields typeCode; anything else yields 12.
        if (arg0 != 20377) {
            return 12;
        }

        return typeCode;
    }

    final boolean isVisible(int arg0) {
        if (arg0 != 0) {
            return false;
        }

        pendingCalls++;
        return pending;
    }

    final boolean tryMove(int arg0, int arg1, int arg2, Canvas3 arg3) {
        if (arg2 < 117) {
            isReady(false);
        }

        sortCalls++;
        // Hit-tests the point against a handle that meets flag 131072, after drawLine sets up the
        // canvas.
        SceneRenderer renderer = findHandle(131072, arg3, true);
        if (renderer != null) {
            Canvas4 canvas = arg3.getCanvas();
            canvas.drawLine(depth, width, height);
            return renderer.containsPoint(arg0, arg1, canvas, false);
        } else {
            return false;
        }
    }

    EntityModel(Canvas3 arg0, ObjectDefinition4 arg1, int arg2, int arg3, int arg4, int arg5, boolean arg6, int arg7, boolean arg8) {
        super(arg3, arg4, arg5, arg1.sceneWidth, arg1.sceneLength, arg1.sceneFlags);
        // ~x != -1 means x != 0, so any nonzero cache state counts unless noLoad is set.
        this.hasExtra = ~arg1.modelCacheState != -1 && !arg6;
        this.height = arg5;
        this.pending = arg8;
        this.state = (byte)arg2;
        this.typeCode = (byte)arg7;
        this.packedId = (short)arg1.id;
        this.noLoad = arg6;
        this.depth = arg3;
        // All four conditions must hold, so noLoad objects are never ready.
        this.ready = arg0.isEnabled() && arg1.castsShadow && !this.noLoad && Preferences.instance.getLevelValue(TerrainLightmap.lastRegion, (byte) 91) != 0;
        // With pending set, flags becomes 2048|65536 = 67584.
        int flags = 2048;
        if (pending) {
            flags |= 65536;
        }

        ClientConfig lookup = lookupEntry(arg0, ready, true, flags);
        if (lookup != null) {
            handle = lookup.renderer;
            renderNode = lookup.node;
            if (pending) {
                // Each pending object gets its own renderer copy made with those flags.
                handle = handle.createCopy((byte) 0, flags, false);
            }
        }
    }

    public final int getType(byte arg0) {
        kindCalls++;
        // Dropping the handle makes the next findHandle do a fresh lookup.
        if (arg0 < 35) {
            handle = null;
        }

        return 22;
    }

    static final FrameHolder createFrame(byte arg0) {
        frameCalls++;
        // Arguments of 3 or below yield null.
        if (arg0 <= 3) {
            return null;
        }

        return FrameArchive.createSprite(-53, 1);
    }

    public final SceneRenderer getRenderer(int arg0, int arg1, Canvas3 arg2) {
        handleCalls++;
        if (arg1 != 17925) {
            tryMove(105, 99, 6, null);
        }

        return findHandle(arg0, arg2, true);
    }

    // Disposable's names for loadModelRaw and loadModel.
    public final void precompute(int check, Canvas3 toolkit) {
        loadModelRaw(check, toolkit);
    }

    public final void release(int check, Canvas3 toolkit) {
        loadModel(check, toolkit);
    }

    public final void loadModelRaw(int arg0, Canvas3 arg1) {
        renderCalls++;
        RenderNode node = null;
        if (renderNode == null && ready) {
            ClientConfig entry = lookupEntry(arg1, true, true, 262144);
            if (entry != null) {
                node = entry.node;
            }
        } else {
            node = renderNode;
            renderNode = null;
        }

        if (node != null) {
            LayerPlacer.place(node, state, depth, height, null);
        }

        // 25 differs from -8763, so this clears cachedModel; the null first argument skips the
        // copy.
        if (arg0 != 27921) {
            copyRegion(null, 93, null, 44, 25, 70, false);
        }
    }

    private final SceneRenderer findHandle(int arg0, Canvas3 arg1, boolean arg2) {
        findCalls++;
        // A fresh lookup's renderer is returned but not stored in handle.
        if (handle != null && arg1.checkFlags(handle.getFlags(), arg0) == 0) {
            return handle;
        } else {
            ClientConfig entry = lookupEntry(arg1, false, arg2, arg0);
            return entry == null ? null : entry.renderer;
        }
    }

    // ReleasableModel's name for flush.
    public final void release(boolean keep) {
        flush(keep);
    }

    public final void flush(boolean arg0) {
        if (handle != null) {
            handle.clearState();
        }

        if (!arg0) {
            // With arg2 true, state is left alone, and the rebuilt entry is discarded.
            lookupEntry(null, false, true, -20);
        }

        flushCount++;
    }

    public final int getId(int arg0) {
        flushCalls++;
        // getType(82) keeps the handle, since 82 is at least 35.
        if (arg0 != -5582) {
            getType((byte) 82);
        }

        return packedId & '\uffff';
    }
}
