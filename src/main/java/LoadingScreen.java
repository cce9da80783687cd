/**
 * Drives a staged world-map load, builds the right-click menu entries for an NPC, and, as a screen
 * element, fills one rectangle scaled from its four stored coordinates. advanceLoadingState is
 * meant to be called repeatedly: most calls read MapLoading.stage, do one step, store the next
 * stage and return, so setup moves from 0 up to 100 over many calls. addEntityMenuOptions reads
 * shared static state such as the menu count, dialog id and local level, and pushes entries
 * through MenuEntries.add. The static counters are bumped once per call of their methods.
 */
final class LoadingScreen extends ScreenElement {

    /**
     * Read in draw, scaled by validBits; originZ is scaled by status there and lands in the x
     * argument of fillRect.
     */
    private int originX;
    private int originZ;
    private int originY;
    private int spanZ;
    static int tickTally;
    static TileKey defaultSettings;
    static int spareCounter;
    static int updateCount;
    static int setCount;
    static int drawCount;
    static int initialCode;
    static int menuCalls;
    /**
     * Set to false in the static block; reset only ever sets it to true.
     */
    static boolean disabled;
    /** The minimap's marker pass (TerrainRegion.renderMinimap). */
    static LoadingProgress progress = new LoadingProgress();

    /**
     * Parameters arrive as (x, y, spanZ, z, width, height), not in field declaration order, so
     * callers must keep this order; super gets -1 as its first argument.
     */
    LoadingScreen(int originX, int originY, int spanZ, int originZ, int width, int height) {
        super(-1, width, height);
        this.originZ = originZ;
        this.spanZ = spanZ;
        this.originY = originY;
        this.originX = originX;
    }
    static final void addEntityMenuOptions(int x, Npc entity, boolean hasStatMenu) {
        menuCalls++;

        // Once the seed count reaches 400 no entries are added at all, not even Examine.
        if (MenuCounters.seedCount >= 400) {
            return;
        }

        ObjectDefinition3 npcType = entity.definition;

        // Throws ArithmeticException when the divisor works out to zero.
        int guard = 115 % ((-74 - x) / 32);

        // A type with modelIds is resolved through the current var state before anything else is
        // read; if it resolves to null, the NPC gets no entries.
        if (npcType.modelIds != null) {
            npcType = npcType.resolveImpostor(VarState.instance, (byte) -32);
            if (npcType == null) {
                return;
            }
        }

        if (!npcType.interactable) {
            return;
        }

        String baseName = npcType.displayName;

        // A nonzero level appends the difficulty colour and " (prefix+level)", where the colour
        // compares the NPC level with the local level and the prefix text depends on the game
        // mode.
        if (npcType.contourLevel != 0) {

            String str;

            if (SpriteTile.cachedHandler == GameModes.alternate) {
                str = ComponentFactory.altLevelPrefix.getText(DialogManager.dialogId, (byte) 126);
            } else {
                str = ComponentFactory.levelPrefix.getText(DialogManager.dialogId, (byte) 127);
            }

            baseName = baseName + UiUtil.getDifficultyColor(npcType.contourLevel, (byte) -88, MipmapGenerator.lastTexture.sequenceIndex) + " (" + str + npcType.contourLevel + ")";
        }

        // Adds one targeted entry, opcode 57, labelled "currentName -> name". It needs bit 2 of
        // targetFlags, and when targetParam is not -1 and finds a definition, the NPC's override
        // value must also differ from that definition's value.
        if (WidgetRenderer2.flagged && !hasStatMenu) {

            EntityDefinition statDef = null;

            if (~InputState2.targetParam != 0) {
                statDef = ByteSprite.activeScene.get(InputState2.targetParam, -3934);
            }

            if ((InputState2.targetFlags & 2) != 0 && (statDef == null || npcType.getOverrideValue(InputState2.targetParam, statDef.value, (byte) 127) != statDef.value)) {

                MenuEntries.add(0, entity.index, false, 0, PingWorker.hostName, FrameArchive.instanceCount, 57, Projectile2.currentName + " -> <col=ffff00>" + baseName, -1, true, false);
                TargetStats.entries++;
            }
        }

        if (!hasStatMenu) {
            String[] actions = npcType.actions;

            // The filter may replace the action array, so null is checked after filtering, not
            // before.
            if (ActionOptions.filter) {
                actions = ActionFilter.apply(-20789, actions);
            }

            if (actions != null) {
                // Walks slots 4 down to 0. Mode 0 shows every non-null action; otherwise the
                // attack label is left for the second loop. Slots map to opcodes 0→12, 1→60, 2→13,
                // 3→51, 4→49.
                for (int i = 4; ~i <= -1; i--) {

                    if (actions[i] != null && (~npcType.availabilityMode == -1 || !actions[i].equalsIgnoreCase(ComponentFactory.attackLabel.getText(DialogManager.dialogId, (byte) 127)))) {

                        int opcode = 0;

                        if (~i == -1) {
                            opcode = 12;
                        }

                        int cursor = Cursors.defaultId;

                        if (i == 1) {
                            opcode = 60;
                        }

                        if (~i == -3) {
                            opcode = 13;
                        }

                        if (i == 3) {
                            opcode = 51;
                        }

                        if (~i == -5) {
                            opcode = 49;
                        }

                        // The secondary cursor check runs second, so it wins when both options
                        // name the same slot; an attack action ignores both and uses
                        // targetCursorId.
                        if (npcType.cursorOption == i) {
                            cursor = npcType.cursorId;
                        }

                        if (~npcType.secondaryCursorOption == ~i) {
                            cursor = npcType.secondaryCursorId;
                        }

                        ActionStats.entries++;
                        MenuEntries.add(0, entity.index, false, 0, actions[i], actions[i].equalsIgnoreCase(ComponentFactory.attackLabel.getText(DialogManager.dialogId, (byte) 127)) ? npcType.targetCursorId : cursor, opcode, "<col=ffff00>" + baseName, -1, true, false);
                    }
                }
            }

            // Mode 1 re-adds only the attack action. Opcode 2000 is added when the NPC outranks
            // the local level, e.g. slot 1 becomes 60+2000=2060; every slot 0-4 maps to a nonzero
            // code, so the offset always applies then.
            if (~npcType.availabilityMode == -2 && actions != null) {
                for (int i = 4; -1 >= ~i; i--) {

                    if (actions[i] != null && actions[i].equalsIgnoreCase(ComponentFactory.attackLabel.getText(DialogManager.dialogId, (byte) 126))) {

                        int opcode = 0;

                        if (npcType.contourLevel > MipmapGenerator.lastTexture.sequenceIndex) {
                            opcode = 2000;
                        }

                        short code = 0;

                        if (~i == -1) {
                            code = 12;
                        }

                        if (~i == -2) {
                            code = 60;
                        }

                        if (~i == -3) {
                            code = 13;
                        }

                        if (~i == -4) {
                            code = 51;
                        }

                        if (~i == -5) {
                            code = 49;
                        }

                        if (code != 0) {
                            code += opcode;
                        }

                        MenuEntries.add(0, entity.index, false, 0, actions[i], npcType.targetCursorId, code, "<col=ffff00>" + baseName, -1, true, false);
                        BaseCoords.attackEntries++;
                    }
                }
            }
        }

        // Examine, opcode 1004, is added for every NPC that passes the early returns, and is the
        // only entry when hasStatMenu is true.
        MenuEntries.add(0, entity.index, false, 0, ComponentFactory.examineLabel.getText(DialogManager.dialogId, (byte) 126), Cursors.examine, 1004, "<col=ffff00>" + baseName, -1, true, hasStatMenu);

        Cursors.examineEntries++;
    }

    /**
     * Drops defaultSettings; any index except 4 also sets disabled, and nothing here clears either
     * again.
     */
    public static void reset(int index) {
        defaultSettings = null;

        if (index != 4) {
            disabled = true;
        }
    }

    static final void advanceLoadingState(byte direction, Canvas3 canvas, Callback2 callback) {
        updateCount++;

        if (WorldMap.area == null) {
            return;
        }

        // Below stage 10 the stage mirrors archive progress divided by 10 (57 gives stage 5) until
        // the named file is present; then the bar completes and the same call falls into the stage
        // 10 setup.
        if (~MapLoading.stage > -11) {

            if (WorldMap.indexArchive.hasFileNamed(-119, WorldMap.area.fileName)) {
                LoadingBar.complete((byte) 125);
                MapLoading.stage = 10;
            } else {
                MapLoading.stage = WorldMap.indexArchive.groupProgress(0, WorldMap.area.fileName) / 10;
                return;
            }
        }

        if (MapLoading.stage == 10) {
            // Each shift count masks to 6, so bounds are snapped down to 64-unit blocks: minX 130
            // gives (130>>6)<<6 = 128, and maxX 250 gives width 192-128+64 = 128.
            WorldMap.originX = WorldMap.area.minX >> -1426565210 << 184266278;
            WorldMap.originY = WorldMap.area.minY >> 1678649670 << 1726492710;
            WorldMap.mapWidth = (WorldMap.area.maxX >> -1692101914 << 2142614950) - WorldMap.originX + 64;
            WorldMap.mapHeight = (WorldMap.area.maxY >> 1178473990 << -166950458) + 64 - WorldMap.originY;

            int[] pos = new int[3];

            // Starting at -1 keeps a failed worldToMap out of bounds, so it takes the recentre
            // path.
            int x = -1;
            int y = -1;

            if (WorldMap.area.worldToMap(WorldOrigin.baseX + (MipmapGenerator.lastTexture.colorValue >> -180419351), 0, MipmapGenerator.lastTexture.layerType, ModelDecoder.releaseCount + (MipmapGenerator.lastTexture.frameIndex >> 1046091145), pos)) {
                x = pos[1] - WorldMap.originX;
                y = pos[2] - WorldMap.originY;
            }

            // A pending jump target, needing both coordinates set, is consumed once and cleared;
            // without one, the area origin is unpacked, high part via >>14 and low 14 bits via
            // 0x3fff.
            if (MapFlags.recentre || ~x > -1 || x >= WorldMap.mapWidth || ~y > -1 || y >= WorldMap.mapHeight) {

                if (MapJump.targetX != -1 && MapJumpState.targetY != -1) {

                    WorldMap.area.toMapPosition(MapJump.targetX, false, MapJumpState.targetY, pos);

                    MapFlags.recentre = false;
                    if (pos != null) {
                        MapView.centreY = pos[2] - WorldMap.originY;
                        MapScroll.centreX = pos[1] - WorldMap.originX;
                    }

                    MapJumpState.targetY = -1;
                    MapJump.targetX = -1;
                } else {

                    WorldMap.area.toMapPosition((WorldMap.area.origin & 0xfffcef8) >> -866113138, false, 0x3fff & WorldMap.area.origin, pos);

                    MapView.centreY = -WorldMap.originY + pos[2];
                    MapScroll.centreX = -WorldMap.originX + pos[1];
                }
            } else {

                // Inside the map the view centres on the player, jittered by -5 to +4 on each
                // axis.
                int hintX = x + ((int) (Math.random() * 10.0D) - 5);
                int hintY = y + ((int) (Math.random() * 10.0D) - 5);
                MapScroll.centreX = hintX;
                MapView.centreY = hintY;
            }

            // The complemented tests match 37 and 75: zoom percents 37, 50, 75, 100 and 200 give
            // 3, 4, 6, 8 and 16; anything else gives 8.
            if (~WorldMap.area.zoomPercent == -38) {
                WorldMap.zoom = 3.0F;
                WorldMap.targetZoom = 3.0F;
            } else if (WorldMap.area.zoomPercent == 50) {
                WorldMap.zoom = 4.0F;
                WorldMap.targetZoom = 4.0F;
            } else if (~WorldMap.area.zoomPercent == -76) {
                WorldMap.zoom = 6.0F;
                WorldMap.targetZoom = 6.0F;
            } else if (WorldMap.area.zoomPercent == 100) {
                WorldMap.zoom = 8.0F;
                WorldMap.targetZoom = 8.0F;
            } else if (WorldMap.area.zoomPercent == 200) {
                WorldMap.zoom = 16.0F;
                WorldMap.targetZoom = 16.0F;
            } else {
                WorldMap.zoom = 8.0F;
                WorldMap.targetZoom = 8.0F;
            }

            // The shift count masks to 1, so halfZoom is the integer zoom halved, e.g. 6.0 gives
            // 3.
            WorldMap.halfZoom = (int) WorldMap.zoom >> 1213458561;
            WorldMap.shadeMap = TerrainShader.buildShadowMasks(true, WorldMap.halfZoom);
            WorldMap.renderList.reset(-1);
            WorldMap.clearTileData();
            MapState.markers = new MarkerSet();
            // Offsets drift by -2 to +2 per load and are clamped to ±8 and ±16; prepare then gets
            // (offsetX>>2)<<10 and offsetY>>1, so offsetX -8 yields -2048.
            WorldMap.offsetX += (int) (Math.random() * 5.0D) - 2;

            if (WorldMap.offsetX < -8) {
                WorldMap.offsetX = -8;
            }

            if (WorldMap.offsetX > 8) {
                WorldMap.offsetX = 8;
            }

            WorldMap.offsetY += (int) (Math.random() * 5.0D) - 2;

            if (WorldMap.offsetY < -16) {
                WorldMap.offsetY = -16;
            }

            if (WorldMap.offsetY > 16) {
                WorldMap.offsetY = 16;
            }
            WorldMap.prepare(callback, WorldMap.offsetX >> -1759095134 << 969810986, WorldMap.offsetY >> -795078431);
            WorldMap.fontLoader.resizeCaches(1024, (byte) -127, 256);
            WorldMap.floorDefLoader.initCaches(256, 34, 256);
            WorldMap.defLoader.setCapacity((byte) 73, 4096);
            UnderlayRefs.underlayTypes.setSize(256, (byte) 95);
            // Scene building is left to the next call at stage 20, after this setup has finished.
            MapLoading.stage = 20;
            return;
        }

        if (~MapLoading.stage == -21) {

            Display.drawLoading(-51, true);
            WorldMap.buildScene(canvas, WorldMap.offsetX, WorldMap.offsetY);
            MapLoading.stage = 60;
            Display.drawLoading(-51, true);
            TileRenderer2.clearBuffers(-78);
            return;
        }

        if (~MapLoading.stage == -61) {

            // If the static elements group exists but its file is not ready, the call returns at
            // stage 60 and retries; a missing group gets an empty list instead.
            if (WorldMap.indexArchive.hasGroup(101, new StringBuffer(String.valueOf(WorldMap.area.fileName)).append("_staticelements").toString())) {

                if (!WorldMap.indexArchive.hasFileNamed(-91, new StringBuffer(String.valueOf(WorldMap.area.fileName)).append("_staticelements").toString())) {
                    return;
                }

                WorldMap.markerData = ElementLoader.load(new StringBuffer(String.valueOf(WorldMap.area.fileName)).append("_staticelements").toString(), WorldMap.fontLoader, (byte) -75, WorldMap.indexArchive);
            } else {
                WorldMap.markerData = new ElementList(0);
            }

            WorldMap.markReachable();
            MapLoading.stage = 70;
            Display.drawLoading(-51, true);
            TileRenderer2.clearBuffers(-63);
            return;
        }

        // Stages 70 through 82 each create one FileLoader, with ids 11, 12, 14, 17 and 19, redraw
        // the loading display and return.
        if (MapLoading.stage == 70) {
            TinyLoader.instance = new FileLoader(canvas, 11, true, Glyphs.table);
            MapLoading.stage = 73;
            Display.drawLoading(-51, true);
            TileRenderer2.clearBuffers(124);
            return;
        }

        if (~MapLoading.stage == -74) {
            SmallLoader.instance = new FileLoader(canvas, 12, true, Glyphs.table);
            MapLoading.stage = 76;
            Display.drawLoading(-51, true);
            TileRenderer2.clearBuffers(-120);
            return;
        }

        if (MapLoading.stage == 76) {
            CompactLoader.instance = new FileLoader(canvas, 14, true, Glyphs.table);
            MapLoading.stage = 79;
            Display.drawLoading(-51, true);
            TileRenderer2.clearBuffers(98);
            return;
        }

        if (~MapLoading.stage == -80) {
            TrigTables.mediumLoader = new FileLoader(canvas, 17, true, Glyphs.table);
            MapLoading.stage = 82;
            Display.drawLoading(-51, true);
            TileRenderer2.clearBuffers(-113);
            return;
        }

        if (MapLoading.stage == 82) {
            WideLoader.instance = new FileLoader(canvas, 19, true, Glyphs.table);
            MapLoading.stage = 85;
            Display.drawLoading(-51, true);
            TileRenderer2.clearBuffers(-86);
            return;
        }

        // Stages from 85 on proceed only when direction is below -102.
        if (direction >= -102) {
            return;
        }

        if (MapLoading.stage == 85) {
            LargeLoader.instance = new FileLoader(canvas, 22, true, Glyphs.table);
            MapLoading.stage = 88;
            Display.drawLoading(-51, true);
            TileRenderer2.clearBuffers(123);
            return;
        }

        if (~MapLoading.stage == -89) {
            HugeLoader.instance = new FileLoader(canvas, 26, true, Glyphs.table);
            MapLoading.stage = 91;
            Display.drawLoading(-51, true);
            TileRenderer2.clearBuffers(-112);
            return;
        }

        // Any stage not matched above, such as 91, lands here: the last loader, with id 30, is
        // built, the stage becomes 100 and a collection is requested.
        PoolState.largestLoader = new FileLoader(canvas, 30, true, Glyphs.table);
        MapLoading.stage = 100;
        Display.drawLoading(-51, true);
        TileRenderer2.clearBuffers(79);
        System.gc();
    }

    final void refresh(int validBits, byte direction, int status) {
        setCount++;

        // Only a direction other than -20 triggers the menu call, with x 94, where the guard's
        // divisor is -168/32 = -5.
        if (direction != -20) {
            addEntityMenuOptions(94, null, false);
        }
    }

    final void draw(int direction, int status, int validBits) {
        drawCount++;

        // All four shift counts mask to 12, so each product is divided by 4096; originX 8192 with
        // validBits 2048 gives 4096. Large products can overflow int before the shift.
        int width = originX * validBits >> -9526772;
        int height = spanZ * validBits >> -1177986516;
        int y = originY * status >> 1978397260;
        int x = originZ * status >> 1686651852;

        // The sizes are computed first, but nothing is drawn when direction is below 16.
        if (direction < 16) {
            return;
        }

        int color = this.color;
        LocationSpawn.activeRenderer.fillRect(y, width, height, x, color, (byte) -57);
    }

    @Override
    final void advanceTimer(int level, int interleave, int validBits) {

        // Counts only calls whose interleave is below -112.
        if (interleave < -112) {
            tickTally++;
        }
    }

    static {
        // Runs once at class load, giving defaultSettings its starting TileKey and leaving
        // disabled false until reset sets it.
        initialCode = 1406;
        defaultSettings = new TileKey(4, 1, 1, 1);
        disabled = false;
    }
}
