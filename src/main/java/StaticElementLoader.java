/**
 * Draws a map element at positions scaled by four per-element factors, each product shifted right
 * 12 bits, and holds static routines for region loading. loadStatics fetches each region's
 * terrain, location and underwater files, checks them, builds the main and optional underwater
 * tile scenes, sets the viewed plane, unloads map files just outside the area and switches state.
 * Missing files or failed tile checks make it return with MapLoadState.stage at 1 or 2; slots
 * already filled are not fetched again on the next call. Other statics check the applet for a
 * video ad, reopen sound mixers and drop cached static references.
 */
final class StaticElementLoader extends MapElement {

    /**
     * Multiplies x for the second draw coordinate, as sizeY does for the first; since products are
     * shifted right 12 bits, 4096 passes x through unchanged.
     */
    private int offsetX;
    /**
     * Multiplies the y argument, not x, as offsetY also does.
     */
    private int sizeX;
    private int sizeY;
    private int offsetY;
    static int loadCount;
    /** Idle drift between -50 and 50, stepped by ArchiveReader.defaultDepth (GlVertexBuffer). */
    static int reserved;
    static int spareCounter = 0;
    static int renderCount;
    /**
     * Set to null by drawPosition and unload; nothing in this class recreates it.
     */
    static ChatMessageSender cachedBuffer = new ChatMessageSender(1, 1);
    static int adCheckCount;
    static int spotRenderCount;
    static int assetLoadCount;
    static int positionCount;
    static int[] cachedRegions = new int[2];
    static Flags cachedLoader;

    /**
     * Each output is argument * factor >> 12; for example x 2048 with sizeY 1000 gives 500. Any
     * flag of -112 or more also drops cachedBuffer.
     */
    final void drawPosition(int x, int flag, int y) {
        ++positionCount;
        int oy = x * this.sizeY >> 12;
        int oz = x * this.offsetX >> 12;
        int ox = y * this.sizeX >> 12;
        if (flag >= -112) {
            cachedBuffer = null;
        }
        int ow = this.offsetY * y >> 12;
        WidgetUtil.drawOrQueue(oy, -22726, ox, this.colour, this.secondaryColour, ow, this.mode, oz);
    }

    /**
     * Arguments come in the order sizeY, sizeX, offsetX, offsetY, unlike the field declarations;
     * the last three go to MapElement.
     */
    StaticElementLoader(int sizeYArg, int sizeXArg, int offsetXArg, int offsetYArg, int heightArg, int moduloArg, int mipmapArg) {
        super(heightArg, moduloArg, mipmapArg);
        this.offsetX = offsetXArg;
        this.sizeX = sizeXArg;
        this.sizeY = sizeYArg;
        this.offsetY = offsetYArg;
    }

    /**
     * Returns false only when an applet exists and its showingVideoAd call answers true; no
     * applet, a false answer or any Throwable gives true. Any o other than -1707434588 also clears
     * cachedLoader.
     */
    static final boolean isVideoAdHidden(int o) {
        if (o != -1707434588) {
            cachedLoader = null;
        }
        ++adCheckCount;
        if (GameShell.applet != null) {
            try {
                // Unboxing a null or non-Boolean reply throws here and is caught below, giving
                // true.
                boolean showingAd = (Boolean) BrowserLauncher.invoke(GameShell.applet, 10049, "showingVideoAd");
                if (showingAd) {
                    return false;
                }
            } catch (Throwable adIsNotActive) {
                return true;
            }
            return true;
        }
        return true;
    }

    /**
     * Computes the same four scaled values as drawPosition but fills a rectangle with them, and
     * only when flag is 16 or more.
     */
    final void render(int flag, int y, int x) {
        ++renderCount;
        int ox = x * this.sizeY >> 12;
        int og = x * this.offsetX >> 12;
        int os = y * this.sizeX >> 12;
        int ot = y * this.offsetY >> 12;
        if (flag >= 16) {
            FillUtil.fillRect(ox, this.secondaryColour, og, this.colour, os, 10626, ot);
        }
    }

    /**
     * With o other than 75 this calls initAudio(89), which only runs SoundSystem.stop(0), because
     * 89 is not -127.
     */
    public static void unload(byte o) {
        if (o != 75) {
            initAudio((byte) 89);
        }
        cachedRegions = null;
        cachedLoader = null;
        cachedBuffer = null;
    }

    /**
     * SoundSystem.stop(0) runs for every o; only o == -127 goes on to reinitialise sound and open
     * two mixers, passing o + 193 = 66 to the first.
     */
    static final void initAudio(byte o) {
        SoundSystem.stop(0);
        if (o != -127) {
            return;
        }
        ++assetLoadCount;
        SoundSystem.init(2, (byte) 82, WorldState.settings.stereo, 22050);
        // Each mixer is opened and then bound to its source: this one to SoundState.musicPlayer,
        // the second to TerrainLighter.sharedCache.
        NodeResolver.cachedRenderable = SoundSystem.openMixer(22050, Platform.instance, AbstractWidget.canvas, o + 193, 0);
        NodeResolver.cachedRenderable.setTarget((byte) -105, SoundState.musicPlayer);
        GameViewport.currentLayer = SoundSystem.openMixer(2048, Platform.instance, AbstractWidget.canvas, 95, 1);
        GameViewport.currentLayer.setTarget((byte) -105, TerrainLighter.sharedCache);
    }

    /**
     * Phases run in a fixed order and stop early: fetch, tile checks, scene build, plane and tile
     * cache setup, unloading, state switch. Only o == 21236 gets past the return after the texture
     * reset; with that value the offsets below give the constants used elsewhere, such as o -
     * 21287 = -51, o ^ 0xffffad39 = -51 and o - 43385 = -22149.
     */
    static final void loadStatics(int o) {
        // when set, each loop below runs its body once before its first bound check
        boolean reloadRegion = client.flowFlag != 0;
        loadCount++;
        LoadState.update(-51, false);
        LoadCounters.missingFiles = 0;
        boolean success = true;
        int i = 0;
        // Only null slots are fetched, so files from an earlier failed call stay loaded. Each null
        // fetch counts as missing and clears success, but the loop continues so every region is
        // tried.
        if (reloadRegion || i < TerrainFiles.terrain.length) {
            do {
                if (MapFileIds.terrainIds[i] != -1) {
                    if (TerrainFiles.terrain[i] == null) {
                        TerrainFiles.terrain[i] = Archives.mapArchive.getFileDataOf(MapFileIds.terrainIds[i], 0, o - 21235);
                        if (TerrainFiles.terrain[i] == null) {
                            ++LoadCounters.missingFiles;
                            success = false;
                        }
                    }
                }

                // ~id != 0 means id != -1, the no-file marker. Location and extra tile files are
                // fetched with the region's key from RegionKeys.gridCache; terrain and underwater
                // files are not.
                if (~ClientState.locFileIds[i] != 0 && LocationFiles.tileFlags[i] == null) {
                    LocationFiles.tileFlags[i] = Archives.mapArchive.getFileData(0, ClientState.locFileIds[i], (byte) -64, RegionKeys.gridCache[i]);
                    if (null == LocationFiles.tileFlags[i]) {
                        ++LoadCounters.missingFiles;
                        success = false;
                    }
                }

                if (UnderwaterFileIds.underwaterTerrainIds[i] != -1 && UnderwaterFiles.terrainData[i] == null) {
                    UnderwaterFiles.terrainData[i] = Archives.mapArchive.getFileDataOf(UnderwaterFileIds.underwaterTerrainIds[i], 0, 1);
                    if (UnderwaterFiles.terrainData[i] == null) {
                        ++LoadCounters.missingFiles;
                        success = false;
                    }
                }

                if (LocationFileIds.buffer[i] != -1 && UnderwaterData.tableBanks[i] == null) {
                    UnderwaterData.tableBanks[i] = Archives.mapArchive.getFileDataOf(LocationFileIds.buffer[i], 0, 1);
                    if (UnderwaterData.tableBanks[i] == null) {
                        ++LoadCounters.missingFiles;
                        success = false;
                    }
                }
                // The extra tile files are optional: the step is skipped when regionIds is null.
                if (TerrainLightmap.regionIds != null) {
                    if (ClassHelper.tileData[i] == null) {
                        if (~TerrainLightmap.regionIds[i] != 0) {
                            ClassHelper.tileData[i] = Archives.mapArchive.getFileData(0, TerrainLightmap.regionIds[i], (byte) 126, RegionKeys.gridCache[i]);
                            if (ClassHelper.tileData[i] == null) {
                                ++LoadCounters.missingFiles;
                                success = false;
                            }
                        }
                    }
                }

                ++i;
            } while (i < TerrainFiles.terrain.length);
        }

        staticElements:
        {
            // Loaded once per map. An area with a _staticelements group and file loads them; a
            // group without the file counts as missing; with no area or group an empty
            // ElementList(0) is used.
            if (WorldMap.markerData == null) {
                if (WorldMap.area != null && WorldMap.indexArchive.hasGroup(106, WorldMap.area.fileName + "_staticelements")) {
                    if (WorldMap.indexArchive.hasFileNamed(o - 21311, WorldMap.area.fileName + "_staticelements")) {
                        WorldMap.markerData = ElementLoader.load(WorldMap.area.fileName + "_staticelements", WorldMap.fontLoader, (byte) -75, WorldMap.indexArchive);
                        if (!reloadRegion) {
                            break staticElements;
                        }
                    }
                    ++LoadCounters.missingFiles;
                    success = false;
                    if (!reloadRegion) {
                        break staticElements;
                    }
                }
                WorldMap.markerData = new ElementList(0);
            }
        }

        // Stage 1 reports missing files; nothing has been built yet.
        if (!success) {
            MapLoadState.stage = 1;
            return;
        }

        LoadProgress.step = 0;
        int index = 0;
        if (reloadRegion || index < TerrainFiles.terrain.length) {
            do {
                byte[] locations = LocationFiles.tileFlags[index];
                if (locations != null) {
                    // Packed coordinates hold region X above bit 8 and Y in the low byte, in
                    // 64-tile units; 0x3234 gives 50 * 64 = 3200 minus baseX and 52 * 64 = 3328
                    // minus releaseCount. In instanced mode both are set to 10.
                    int chunkX = (RegionCoordinates.packed[index] >> 8) * 64 - WorldOrigin.baseX;
                    int chunkY = (0xFF & RegionCoordinates.packed[index]) * 64 - ModelDecoder.releaseCount;
                    if (InstanceState.mode != 0) {
                        chunkY = 10;
                        chunkX = 10;
                    }
                    // &= lets every region be checked while any failure is remembered.
                    success &= TileKey.checkTileFlags(SpriteData.areaLength, 0, locations, MapSize.areaWidth, chunkY, chunkX);
                }
                byte[] underwaterLocations = UnderwaterData.tableBanks[index];
                if (underwaterLocations != null) {
                    int chunkX = (RegionCoordinates.packed[index] >> 8) * 64 - WorldOrigin.baseX;
                    int chunkY = (0xFF & RegionCoordinates.packed[index]) * 64 - ModelDecoder.releaseCount;
                    if (InstanceState.mode != 0) {
                        chunkX = 10;
                        chunkY = 10;
                    }
                    success &= TileKey.checkTileFlags(SpriteData.areaLength, 0, underwaterLocations, MapSize.areaWidth, chunkY, chunkX);
                }
                ++index;
            } while (index < TerrainFiles.terrain.length);
        }

        // Stage 2 means a tile check failed; the fetched files stay cached.
        if (!success) {
            MapLoadState.stage = 2;
            return;
        }

        // A nonzero stage, as left by the early returns above, shows the completion text at 100%.
        if (MapLoadState.stage != 0) {
            LoadingMessage.show(ComponentFactory.complete.getText(DialogManager.dialogId, (byte) 127) + "<br>" + "(100%)", IconHolder.sprite, o - 21170, true);
        }

        TaskQueue.flushPending(-104);
        RenderState.pump(true);
        boolean tming = false;
        // tming becomes true when the renderer supports water, water detail is above zero and some
        // region has underwater terrain or locations; it decides whether the underwater scene is
        // built.
        if (LocationSpawn.activeRenderer.supportsWater() && WorldState.settings.waterDetail > 0) {
            int modDistMax = 0;
            if (reloadRegion || modDistMax < TerrainFiles.terrain.length) {
                do {
                    if (null != UnderwaterData.tableBanks[modDistMax] || null != UnderwaterFiles.terrainData[modDistMax]) {
                        tming = true;
                        if (!reloadRegion) {
                            break;
                        }
                    }
                    ++modDistMax;
                } while (modDistMax < TerrainFiles.terrain.length);
            }
        }

        int mipmapCount;
        // Taken by draw distance from one of two tables, plus one when the renderer reports an
        // extra mipmap.
        if (!WorldState.settings.alternateMipmaps) {
            mipmapCount = SharedResources.mipmapCounts[WorldState.settings.drawDistance];
        } else {
            mipmapCount = SharedResources.alternateCounts[WorldState.settings.drawDistance];
            if (reloadRegion) {
                mipmapCount = SharedResources.mipmapCounts[WorldState.settings.drawDistance];
            }
        }

        if (LocationSpawn.activeRenderer.hasExtraMipmap()) {
            ++mipmapCount;
        }

        SceneBase.initScene(9, 4, MapSize.areaWidth, SpriteData.areaLength, mipmapCount, tming, LocationSpawn.activeRenderer.getShadowQuality() > 0);
        SceneState.allocateHeightmap(4, SpriteData.areaLength, MapSize.areaWidth, 4);
        // the far plane reaches across the map size just set (the near plane stays the toolkits' 50)
        SpriteCache.updateCamera(50);
        // All four collision maps are reset before Scenes.main.applyLighting receives them.
        int modX = 0;
        if (reloadRegion || modX < 4) {
            do {
                SceneData.collisionMaps[modX].reset(false);
                ++modX;
            } while (modX < 4);
        }

        ModelCaches.clear(-5250);
        LoadingText.reset(false, (byte) 121);
        ObjectCache.clear(false);
        MinimapState.mapImage = null;
        RenderSlot.dirty = false;
        TaskQueue.flushPending(-91);
        // Requested after the caches above are dropped and before the new scenes are allocated.
        System.gc();
        LoadState.update(o - 21287, true);
        TextureCache.reset((byte) 74);
        FeatureFlags.highDetailWorld = WorldState.settings.isHighDetail(RendererInfo.type, (byte) 91);
        // Any other o returns here with caches cleared but no scene built.
        if (o != 21236) {
            return;
        }

        WaterState.enabled = WorldState.settings.waterDetail > 0;
        // The same 96 threshold selects TextureSource.loadLowDetail further down.
        RenderState.highDetail = Platform.maxMemory >= 96;
        ShadowState.level = WorldState.settings.getShadowLevel(false, RendererInfo.type);
        FogState.enabled = WorldState.settings.fog;
        UnderwaterMode.fogColour = WorldState.settings.isUnderground(RendererInfo.type, -114) ? -1 : Fog.colour;
        LightingState.enabled = RenderState.hasLighting(RendererInfo.type, true) || WorldState.settings.lightingDetail;
        BlendState.enabled = Preferences.instance.groundBlending;
        // The plane the locs are placed for; MenuHandler.handleInput rebuilds when the player leaves it.
        MenuHandler.lastState = ConfigEntry.createCount;
        Scenes.main = new TileDrawer(4, MapSize.areaWidth, SpriteData.areaLength, false);
        // ~mode != -1 means mode != 0: instanced maps build terrain with
        // MapSceneLoader.buildScene, others with drawMinimapMarkers.
        if (~InstanceState.mode != -1) {
            MapSceneLoader.buildScene(TerrainFiles.terrain, 26821, Scenes.main);
            if (reloadRegion) {
                UiUtil.drawMinimapMarkers(TerrainFiles.terrain, false, Scenes.main);
            }
        } else {
            UiUtil.drawMinimapMarkers(TerrainFiles.terrain, false, Scenes.main);
        }

        Minimap.resize(SpriteData.areaLength >> 4, (byte) 38, MapSize.areaWidth >> 4);
        LightingReset.restore((byte) 79);
        // The underwater scene is built before the main one because Scenes.main.applyLighting takes its
        // heights.
        if (tming) {
            MapSelector.selectMap(true);
            UnderwaterScene.scene = new TileDrawer(1, MapSize.areaWidth, SpriteData.areaLength, true);
            if (InstanceState.mode == 0) {
                UiUtil.drawMinimapMarkers(UnderwaterFiles.terrainData, false, UnderwaterScene.scene);
                LoadState.update(-51, true);
                if (reloadRegion) {
                    MapSceneLoader.buildScene(UnderwaterFiles.terrainData, 26821, UnderwaterScene.scene);
                    LoadState.update(-51, true);
                }
            } else {
                MapSceneLoader.buildScene(UnderwaterFiles.terrainData, 26821, UnderwaterScene.scene);
                LoadState.update(-51, true);
            }

            // Takes plane 0 heights of the main scene into the underwater scene before it is lit.
            UnderwaterScene.scene.accumulateHeights(0, Scenes.main.heights[0], 57);
            UnderwaterScene.scene.applyLighting(null, (byte) -67, LocationSpawn.activeRenderer, null);
            MapSelector.selectMap(false);
        }

        Scenes.main.applyLighting(tming ? UnderwaterScene.scene.heights : null, (byte) -67, LocationSpawn.activeRenderer, SceneData.collisionMaps);
        locations:
        {
            // Instanced maps decode locations with decodeInstancedLocations; others use
            // LocationDecoder, plus ExtraTileDecoder when extra tile data exists.
            if (InstanceState.mode != 0) {
                LoadState.update(-51, true);
                MapElement.decodeInstancedLocations(-97, LocationFiles.tileFlags, Scenes.main);
                if (!reloadRegion) {
                    break locations;
                }
            }
            LoadState.update(-51, true);
            LocationDecoder.decode(LocationFiles.tileFlags, -56, Scenes.main);
            if (ClassHelper.tileData != null) {
                ExtraTileDecoder.decode(false);
            }
        }
        RenderState.pump(true);
        if (Platform.maxMemory < 96) {
            TextureSource.loadLowDetail(o ^ 0xffffad5c);
        }

        LoadState.update(-51, true);
        Scenes.main.resetLightmaps(tming ? ClipShape.overlaySlots[0] : null, (byte) 27, null, LocationSpawn.activeRenderer);
        Scenes.main.markReachableTiles(LocationSpawn.activeRenderer, (byte) -83);
        LoadState.update(-51, true);
        if (tming) {
            MapSelector.selectMap(true);
            LoadState.update(o ^ 0xffffad39, true);
            if (InstanceState.mode == 0) {
                LocationDecoder.decode(UnderwaterData.tableBanks, o - 21290, UnderwaterScene.scene);
                if (reloadRegion) {
                    MapElement.decodeInstancedLocations(-122, UnderwaterData.tableBanks, UnderwaterScene.scene);
                }
            } else {
                MapElement.decodeInstancedLocations(-122, UnderwaterData.tableBanks, UnderwaterScene.scene);
            }
            RenderState.pump(true);
            LoadState.update(-51, true);
            UnderwaterScene.scene.resetLightmaps(null, (byte) 27, AbstractWidget.slots[0], LocationSpawn.activeRenderer);
            UnderwaterScene.scene.markReachableTiles(LocationSpawn.activeRenderer, (byte) -114);
            LoadState.update(o ^ 0xffffad39, true);
            MapSelector.selectMap(false);
        }

        SceneLoader.finish(true);
        // Starts at the scene's top floor capped at the player's plane, then raised to at least
        // plane - 1; maxFloor 3 with plane 1 gives 1, maxFloor 0 with plane 2 gives 0 then 1.
        int tileElevation = Scenes.main.maxFloor;
        if (tileElevation > WorldState.plane) {
            tileElevation = WorldState.plane;
        }

        if (WorldState.plane - 1 > tileElevation) {
            tileElevation = WorldState.plane - 1;
        }

        // Underground settings view plane 0 instead of the computed floor.
        if (WorldState.settings.isUnderground(RendererInfo.type, 64)) {
            PlaneView.setPlane(0);
            if (reloadRegion) {
                PlaneView.setPlane(tileElevation);
            }
        } else {
            PlaneView.setPlane(tileElevation);
        }

        // Clears the tile cache for every tile on all four planes of the new area.
        int plane = 0;
        if (reloadRegion || plane < 4) {
            do {
                int tileX = 0;
                if (reloadRegion || tileX < MapSize.areaWidth) {
                    do {
                        int tileY = 0;
                        if (reloadRegion || tileY < SpriteData.areaLength) {
                            do {
                                TileCache.clear(plane, tileX, 0, tileY);
                                ++tileY;
                            } while (tileY < SpriteData.areaLength);
                        }
                        ++tileX;
                    } while (tileX < MapSize.areaWidth);
                }
                ++plane;
            } while (plane < 4);
        }

        Minimap.rebuild((byte) -124);
        TaskQueue.flushPending(-81);
        Particles.reset((byte) -124);
        RenderState.pump(true);
        Sounds.reset(-5788);
        // ~pendingState == -12 means pendingState == 11; the region-load event and metrics are
        // sent only when both telemetry and a reporter exist.
        if (Telemetry.session != null && UnderwaterFileIds.reporter != null) {
            if (~SphereMapEffect.pendingState == -12) {
                ++EventCounters.regionLoads;
                ItemSlotRenderer.showMessage((byte) 118, client.regionLoadedEvent);
                WorldOrigin.metrics.send(-1, 1057001181);
            }
        }

        // unload the map files of regions outside the loaded area
        if (InstanceState.mode == 0) {
            // For example, centreX 400 and areaWidth 104 give 104 >> 4 = 6, so the range is 394 /
            // 8 = 49 to 406 / 8 = 50. The loops walk one region beyond each edge and unload only
            // that ring, so regions farther out are left alone.
            int minRegionX = (MapLoadState.centreX - (MapSize.areaWidth >> 4)) / 8;
            int maxRegionX = (MapLoadState.centreX + (MapSize.areaWidth >> 4)) / 8;
            int minRegionY = (MapCentre.centreY - (SpriteData.areaLength >> 4)) / 8;
            int maxRegionY = ((SpriteData.areaLength >> 4) + MapCentre.centreY) / 8;
            int regionX = minRegionX - 1;
            if (reloadRegion || regionX <= maxRegionX + 1) {
                do {
                    int regionY = minRegionY - 1;
                    if (reloadRegion || regionY <= maxRegionY + 1) {
                        do {
                            // True only for the ring one region outside the loaded range; both the
                            // m and l files of those regions are unloaded.
                            if (minRegionX > regionX || maxRegionX < regionX || regionY < minRegionY || regionY > maxRegionY) {
                                Archives.mapArchive.unloadFile("m" + regionX + "_" + regionY, (byte) -6);
                                Archives.mapArchive.unloadFile("l" + regionX + "_" + regionY, (byte) -6);
                            }
                            ++regionY;
                        } while (regionY <= maxRegionY + 1);
                    }
                    ++regionX;
                } while (regionX <= maxRegionX + 1);
            }
        }

        nextState:
        {
            // ~pendingState == -5 means 4, which switches to state 3; 8 switches to 7; any other
            // state switches to 10 and shows the region-entered event when a reporter exists.
            if (~SphereMapEffect.pendingState == -5) {
                StateSwitch.setState(-22149, 3);
                if (!reloadRegion) {
                    break nextState;
                }
            }

            if (SphereMapEffect.pendingState == 8) {
                StateSwitch.setState(o - 43385, 7);
                if (!reloadRegion) {
                    break nextState;
                }
            }

            StateSwitch.setState(-22149, 10);
            if (null != UnderwaterFileIds.reporter) {
                ItemSlotRenderer.showMessage((byte) 118, EventIds.regionEntered);
            }
        }

        CameraState.reset((byte) -128);
        TaskQueue.flushPending(-46);
        Timers.reset(-116);
    }

    /**
     * Like render, with the fourth value computed inline; any flag other than -20 calls
     * isVideoAdHidden(39), which clears cachedLoader, and the result is discarded.
     */
    final void renderSpot(int y, byte flag, int x) {
        ++spotRenderCount;
        int ox = x * this.sizeY >> 12;
        int oy = x * this.offsetX >> 12;
        int oz = y * this.sizeX >> 12;
        if (flag != -20) {
            isVideoAdHidden(39);
        }

        SpotUtil.drawSpot((byte) 126, oy, oz, y * this.offsetY >> 12, this.mode, ox);
    }

}
