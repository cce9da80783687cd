/*
 * Static helpers for the client's scene and renderer code, each bumping its own call counter. A
 * static initializer builds five 256-entry short tables, which stay in cachedTable until
 * resetTables drops them. initRenderer creates the active toolkit, falls back to toolkit 0 when
 * the requested one fails, and sizes its cache from physical memory. For one code value it then
 * applies the display settings. The entity helpers look up a LocationSpawn by the entity's hash
 * key to refresh, spawn or unlink it, postActionEvent posts an action event once a platform queue
 * drains, and computeSphereUv maps a point to spherical texture coordinates.
 */
import jagex3.jagmisc.jagmisc;

import java.awt.event.ActionEvent;

final class SceneHelper2 {

    /**
     * Incremented once per initRenderer call.
     */
    static int buildCount;

    static short[][] cachedTable;
    /**
     * Cleared by the static initializer, and by resetTables unless its code is 38.
     */
    static boolean flag;
    /**
     * Set to 4 by removeEntity when its flag is nonzero, and to 123 by postActionEvent when its
     * code is not 127.
     */
    static int mode;
    /**
     * Incremented once per computeSphereUv call. updateCount, eventCount, removeCount and
     * resetCount count calls to refreshEntity, postActionEvent, removeEntity and clearFrame.
     */
    static int projectionCount;
    static int updateCount;
    static int eventCount;
    static int removeCount;
    static int resetCount;

    // five 256-entry tables; only the entries from 192 upwards are set
    static {
        // Arrays 0, 2 and 4 get the same values at 192 to 255. Array 1 sets only 192 to 199 and
        // array 3 sets 192 to 227; all other entries stay 0.
        short[][] tables = new short[5][];
        short[] first = new short[256];
        first[192] = 4;
        first[193] = 24;
        first[194] = 44;
        first[195] = 64;
        first[196] = 84;
        first[197] = 104;
        first[198] = 304;
        first[199] = 678;
        first[200] = 698;
        first[201] = 550;
        first[202] = 934;
        first[203] = 954;
        first[204] = 6448;
        first[205] = 6946;
        first[206] = 6966;
        first[207] = 2352;
        first[208] = 2726;
        first[209] = 2746;
        first[210] = 10544;
        first[211] = 10918;
        first[212] = 10938;
        first[213] = 10304;
        first[214] = 10550;
        first[215] = 10570;
        first[216] = 14640;
        first[217] = 15014;
        first[218] = 15034;
        first[219] = 19760;
        first[220] = 20134;
        first[221] = 20154;
        first[222] = -29392;
        first[223] = -29018;
        first[224] = -28998;
        first[225] = 31024;
        first[226] = 31270;
        first[227] = 31290;
        first[228] = -24272;
        first[229] = -23898;
        first[230] = -23878;
        first[231] = -19152;
        first[232] = -18778;
        first[233] = -18758;
        first[234] = -14032;
        first[235] = -13658;
        first[236] = -13638;
        first[237] = -6864;
        first[238] = -6490;
        first[239] = -6470;
        first[240] = 516;
        first[241] = 536;
        first[242] = 6788;
        first[243] = 6808;
        first[244] = 11012;
        first[245] = 11032;
        first[246] = 14980;
        first[247] = 15000;
        first[248] = 21124;
        first[249] = 21144;
        first[250] = -28924;
        first[251] = -28904;
        first[252] = -22012;
        first[253] = -21992;
        first[254] = -12924;
        first[255] = -12904;
        tables[0] = first;
        short[] second = new short[256];
        second[192] = 10339;
        second[193] = 10574;
        second[194] = 10425;
        second[195] = 10398;
        second[196] = 10345;
        second[197] = 7512;
        second[198] = 8507;
        second[199] = 7378;
        tables[1] = second;
        short[] third = new short[256];
        third[192] = 4;
        third[193] = 24;
        third[194] = 44;
        third[195] = 64;
        third[196] = 84;
        third[197] = 104;
        third[198] = 304;
        third[199] = 678;
        third[200] = 698;
        third[201] = 550;
        third[202] = 934;
        third[203] = 954;
        third[204] = 6448;
        third[205] = 6946;
        third[206] = 6966;
        third[207] = 2352;
        third[208] = 2726;
        third[209] = 2746;
        third[210] = 10544;
        third[211] = 10918;
        third[212] = 10938;
        third[213] = 10304;
        third[214] = 10550;
        third[215] = 10570;
        third[216] = 14640;
        third[217] = 15014;
        third[218] = 15034;
        third[219] = 19760;
        third[220] = 20134;
        third[221] = 20154;
        third[222] = -29392;
        third[223] = -29018;
        third[224] = -28998;
        third[225] = 31024;
        third[226] = 31270;
        third[227] = 31290;
        third[228] = -24272;
        third[229] = -23898;
        third[230] = -23878;
        third[231] = -19152;
        third[232] = -18778;
        third[233] = -18758;
        third[234] = -14032;
        third[235] = -13658;
        third[236] = -13638;
        third[237] = -6864;
        third[238] = -6490;
        third[239] = -6470;
        third[240] = 516;
        third[241] = 536;
        third[242] = 6788;
        third[243] = 6808;
        third[244] = 11012;
        third[245] = 11032;
        third[246] = 14980;
        third[247] = 15000;
        third[248] = 21124;
        third[249] = 21144;
        third[250] = -28924;
        third[251] = -28904;
        third[252] = -22012;
        third[253] = -21992;
        third[254] = -12924;
        third[255] = -12904;
        tables[2] = third;
        short[] fourth = new short[256];
        fourth[192] = 13753;
        fourth[193] = 13737;
        fourth[194] = 13719;
        fourth[195] = 13883;
        fourth[196] = 13863;
        fourth[197] = 13974;
        fourth[198] = 19643;
        fourth[199] = 18601;
        fourth[200] = 16532;
        fourth[201] = 23993;
        fourth[202] = 25121;
        fourth[203] = 24980;
        fourth[204] = 26944;
        fourth[205] = 26921;
        fourth[206] = 24854;
        fourth[207] = 27191;
        fourth[208] = 27171;
        fourth[209] = 26130;
        fourth[210] = 26941;
        fourth[211] = 28696;
        fourth[212] = 30100;
        fourth[213] = 12477;
        fourth[214] = 10407;
        fourth[215] = 10388;
        fourth[216] = 10685;
        fourth[217] = 10665;
        fourth[218] = 10646;
        fourth[219] = 6711;
        fourth[220] = 6693;
        fourth[221] = 6674;
        fourth[222] = 6965;
        fourth[223] = 7073;
        fourth[224] = 7056;
        fourth[225] = 2361;
        fourth[226] = 4387;
        fourth[227] = 3346;
        tables[3] = fourth;
        short[] fifth = new short[256];
        fifth[192] = 4;
        fifth[193] = 24;
        fifth[194] = 44;
        fifth[195] = 64;
        fifth[196] = 84;
        fifth[197] = 104;
        fifth[198] = 304;
        fifth[199] = 678;
        fifth[200] = 698;
        fifth[201] = 550;
        fifth[202] = 934;
        fifth[203] = 954;
        fifth[204] = 6448;
        fifth[205] = 6946;
        fifth[206] = 6966;
        fifth[207] = 2352;
        fifth[208] = 2726;
        fifth[209] = 2746;
        fifth[210] = 10544;
        fifth[211] = 10918;
        fifth[212] = 10938;
        fifth[213] = 10304;
        fifth[214] = 10550;
        fifth[215] = 10570;
        fifth[216] = 14640;
        fifth[217] = 15014;
        fifth[218] = 15034;
        fifth[219] = 19760;
        fifth[220] = 20134;
        fifth[221] = 20154;
        fifth[222] = -29392;
        fifth[223] = -29018;
        fifth[224] = -28998;
        fifth[225] = 31024;
        fifth[226] = 31270;
        fifth[227] = 31290;
        fifth[228] = -24272;
        fifth[229] = -23898;
        fifth[230] = -23878;
        fifth[231] = -19152;
        fifth[232] = -18778;
        fifth[233] = -18758;
        fifth[234] = -14032;
        fifth[235] = -13658;
        fifth[236] = -13638;
        fifth[237] = -6864;
        fifth[238] = -6490;
        fifth[239] = -6470;
        fifth[240] = 516;
        fifth[241] = 536;
        fifth[242] = 6788;
        fifth[243] = 6808;
        fifth[244] = 11012;
        fifth[245] = 11032;
        fifth[246] = 14980;
        fifth[247] = 15000;
        fifth[248] = 21124;
        fifth[249] = 21144;
        fifth[250] = -28924;
        fifth[251] = -28904;
        fifth[252] = -22012;
        fifth[253] = -21992;
        fifth[254] = -12924;
        fifth[255] = -12904;
        tables[4] = fifth;
        cachedTable = tables;
        flag = false;
    }

    static final void refreshEntity(byte code, ActorEntity entity) {
        updateCount++;
        LocationSpawn location = (LocationSpawn) TileSlot2.pool.get(49, entity.hashKey);
        if (code <= 68)
            computeSphereUv(-99, null, -16, -9, -69, 75, -1.1310995F, -13, -106, 38);
        // With no spawn yet, one is created at the first point of the entity's path, so pathX and
        // pathZ need at least one entry. Otherwise the existing spawn refreshes its state.
        if (location == null)
            LocationSpawn.spawn(entity, entity.layerType, null, entity.pathX[0], null, 0, true, entity.pathZ[0]);
        else
            location.refreshState((byte) -125);
    }

    static final void removeEntity(ActorEntity entity, int flag) {
        removeCount++;
        // A nonzero flag sets mode 4 whether or not a spawn is found.
        if (flag != 0)
            mode = 4;
        LocationSpawn location = (LocationSpawn) TileSlot2.pool.get(98, entity.hashKey);
        if (location != null) {
            // The voice goes back to the shared cache and the field is nulled before the spawn is
            // unlinked.
            if (location.sampleVoice != null) {
                TerrainLighter.sharedCache.release(location.sampleVoice);
                location.sampleVoice = null;
            }
            location.unlink(30604);
        }
    }

    static final void initRenderer(int code, int size, boolean useGpu) {
        int controlFlag = client.controlFlag;
        do {
            // ~size != -1 means size != 0. Size 0 skips straight to creating toolkit 0 below, with
            // multisampling.
            if (~size != -1) {
                // With useGpu, a toolkit of type 0 is created first to draw the loading message in
                // the loading font and flip it to the screen, before the requested toolkit is
                // built.
                if (useGpu) {
                    LocationSpawn.activeRenderer = ToolkitFactory.create((byte) 18, 0, AbstractWidget.canvas, 0, CacheHolder2.cachedData, ShaderSources.loader);
                    LocationSpawn.activeRenderer.clear(0);
                    LoginFlags fontInfo = ArchiveReader.loadEntry(LoadingFont.id, 0, -29213, Archives.fontMetrics);
                    BaseRenderer font = LocationSpawn.activeRenderer.createFont(fontInfo, IndexedSprite.loadFramesFromGroup(Archives.spriteArchive, LoadingFont.id, 0), true);
                    LoadingMessage.draw(ComponentFactory.loading.getText(DialogManager.dialogId, (byte) 126), font, 52, true);
                    Timing.update(-1);
                    LocationSpawn.activeRenderer.flip(false);
                }
                try {
                    // Multisampling is requested as twice the preferences sample level.
                    LocationSpawn.activeRenderer = ToolkitFactory.create((byte) -117, Preferences.instance.sampleLevel * 2, AbstractWidget.canvas, size, CacheHolder2.cachedData, ShaderSources.loader);
                    if (LocationSpawn.activeRenderer.supportsCache()) {
                        int largeMemory = 1;
                        try {
                            // 0 when the machine has at most 256 MiB of physical memory
                            largeMemory = ~jagmisc.getTotalPhysicalMemory() >= -268435457L ? 0 : 1;
                        } catch (Throwable ignored) {
                        }
                        TextureCache cache;
                        // Sizes: 100*1024*1024 is 104857600 bytes, while 20*7340032 and
                        // 140*1048576 are both 146800640 bytes, which is 140 MiB.
                        if (largeMemory == 0) {
                            cache = LocationSpawn.activeRenderer.createCache(100 * 1024 * 1024);
                            if (controlFlag != 0)
                                cache = LocationSpawn.activeRenderer.createCache(20 * 7340032);
                        } else
                            cache = LocationSpawn.activeRenderer.createCache(140 * 1048576);
                        LocationSpawn.activeRenderer.setCache(cache);
                    }
                    break;
                } catch (Throwable p) {
                    // On any failure, size is recorded as 0 and toolkit 0 is built without
                    // multisampling. With nonzero controlFlag, control falls through and toolkit 0
                    // is built again, this time with multisampling.
                    size = 0;
                    LocationSpawn.activeRenderer = ToolkitFactory.create((byte) -116, 0, AbstractWidget.canvas, 0, CacheHolder2.cachedData, ShaderSources.loader);
                    if (controlFlag == 0)
                        break;
                }
            }
            LocationSpawn.activeRenderer = ToolkitFactory.create((byte) 61, Preferences.instance.sampleLevel * 2, AbstractWidget.canvas, 0, CacheHolder2.cachedData, ShaderSources.loader);
        } while (false);
        buildCount++;
        // After a fallback this records 0, not the type that was requested.
        RendererInfo.type = size;
        // The per-toolkit settings read the toolkit under this name.
        TerrainLightmap.lastRegion = size;
        SceneCache.clear(88);
        // Any code other than -12087 returns here, leaving quality, contexts, filtering,
        // brightness and viewport unset.
        if (code != -12087)
            return;
        // A toolkit without full support forces quality level 1 before the texture filter is
        // applied.
        if (!LocationSpawn.activeRenderer.hasFullSupport())
            Quality.level = 1;
        LocationSpawn.activeRenderer.setTextureFilter(Quality.level);
        LocationSpawn.activeRenderer.setMode(0);
        LocationSpawn.activeRenderer.setFlags(32);
        MainView.context = LocationSpawn.activeRenderer.createContext();
        OverlayView.context = LocationSpawn.activeRenderer.createContext();
        Layout.invalidate(200);
        LocationSpawn.activeRenderer.setFiltering(!Preferences.instance.lowDetail);
        if (LocationSpawn.activeRenderer.supportsBrightness())
            Brightness.apply(Preferences.instance.brightness, (byte) 62);
        // Java keeps only the low 5 bits of an int shift count, so both shifts are by 3: cullMode
        // >> 3 and height >> 3.
        Viewport.resize(TileRenderer3.cullMode >> 732005731, LocationSpawn.activeRenderer, 1626015052, CanvasHeight.height >> 857357603);
        TextureBuilder.reset((byte) 103);
        Redraw.pending = true;
        Loading.inProgress = false;
        Hover.target = null;
    }

    public static void resetTables(byte code) {
        cachedTable = null;
        if (code != 38)
            flag = false;
    }

    static final void postActionEvent(Object source, byte code, Platform i) {
        int controlFlag = client.controlFlag;
        eventCount++;
        // With no queue, nothing is posted and no time is spent waiting.
        if (i.eventQueue == null)
            return;
        int attempts = 0;
        // This local flag shadows the static field. When controlFlag is 0 the queue is checked
        // before the first sleep; otherwise a sleep comes first.
        boolean flag = controlFlag == 0;
        // waits up to 50 ms for the event queue to drain before posting
        while (true) {
            if (flag) {
                // ~attempts <= -51 holds once attempts reaches 50, so after 50 one-millisecond
                // sleeps the event is posted even if the queue is still busy.
                if (~attempts <= -51 || i.eventQueue.peekEvent() == null) {
                    try {
                        // A code other than 127 sets mode to 123, and this happens before the
                        // null-source check.
                        if (code != 127)
                            mode = 123;
                        if (source == null)
                            return;
                        i.eventQueue.postEvent(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, "dummy"));
                    } catch (Exception ignored) {
                    }
                    // Exceptions from posting are swallowed, so the caller cannot tell whether the
                    // event was posted.
                    return;
                }
                flag = false;
                continue;
            }
            // Each round sleeps one millisecond, counts one attempt and then checks the queue
            // again.
            ThreadUtil.sleep(-1, 1L);
            attempts++;
            flag = true;
        }
    }

    static final void clearFrame(int code) {
        resetCount++;
        // (code - 3) / 40 must not be 0, so any code from -36 to 42 throws ArithmeticException
        // before the frame buffer is cleared. Code 43 gives a divisor of 1.
        int ratio = 59 / ((code - 3) / 40);
        FrameBuffers.main.clear(false);
    }

    /**
     * rm is a row-major 3x3 matrix applied to (px, pz, py) after the origin is subtracted, so z is
     * second and y third in each row. rm must be non-null with at least 9 entries.
     */
    static final void computeSphereUv(int originX, float[] rm, int face, int py, int originY, int pz, float o, int check, int px, int originZ) {
        int controlFlag = client.controlFlag;
        px -= originX;
        pz -= originZ;
        py -= originY;
        projectionCount++;
        float nx = px * rm[0] + pz * rm[1] + py * rm[2];
        float ny = px * rm[3] + pz * rm[4] + py * rm[5];
        float nz = px * rm[6] + pz * rm[7] + py * rm[8];
        // A point at the origin gives len 0, which makes ny / len NaN.
        float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        // u = atan2(nx, nz) / 2π + 0.5 lies in [0, 1]. A point along +z gives 0.5, and a point
        // along +x gives 0.75.
        float u = (float) Math.atan2(nx, nz) / 6.2831855F + 0.5F;
        // v = asin(ny / len) / π + 0.5 + o lies in [o, 1 + o]; a point straight up gives 1 + o.
        float v = (float) Math.asin(ny / len) / 3.1415927F + 0.5F + o;
        do {
            // -2 != ~face means face != 1. Face 1 maps (u, v) to (-v, u), so u 0.25 and v 0.5
            // become u -0.5 and v 0.25.
            if (-2 != ~face) {
                if (face != 2) {
                    // Face 3 maps (u, v) to (v, -u), and face 2 negates both. With nonzero
                    // controlFlag, face 3 also takes the face 2 step, and both then apply the face
                    // 1 rotation. Any other face keeps u and v as computed.
                    if (~face != -4)
                        break;
                    float t = u;
                    u = v;
                    v = -t;
                    if (controlFlag == 0)
                        break;
                }
                v = -v;
                u = -u;
                if (controlFlag != 0) {
                    float n = u;
                    u = -v;
                    v = n;
                }
            } else {
                float n = u;
                u = -v;
                v = n;
            }
        } while (false);
        ProjectionU.value = u;
        // V is written only when check is -13776; otherwise ProjectionV keeps its earlier value
        // while U is updated.
        if (check != -13776)
            return;
        ProjectionV.value = v;
    }
}
