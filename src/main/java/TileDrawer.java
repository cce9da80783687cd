/*
 * Builds the scene for a map area from packed location and tile-setting streams and keeps per-tile
 * data in step with it. readLocationStream walks a whole square and decodeLocationStream walks one
 * rotated 8 by 8 chunk. Both decode each entry's id, packed position and attribute byte and pass
 * it to placeLocation, which creates the scene entity for the shape, darkens ground corners for
 * shadows, registers collision and sets bits 1, 2 and 4 in tileLightMap. markReachableTiles
 * consumes those bits by merging them into runs, queuing one record per run and then dropping
 * tileLightMap. applyLocationAction undoes a placement for one layer of a tile, and decodeTileData
 * and decodeTileOverlay read environment, light, settings and area-flag opcodes for a full square
 * or a rotated chunk.
 */
import java.io.IOException;

final class TileDrawer extends LandscapeGrid {
    /**
     * Call counters: loadCount and the other static ...Count fields here are each incremented once
     * per call by a single method of this class, for example loadCount by setPlatformDirectory and
     * placeCount by placeLocation.
     */
    static int loadCount;
    static int checkCount;
    static int overlayCount;
    /**
     * Set to -4 by resetFlags and to 122 by checkConnection when their dummy arguments differ from
     * the values those methods test for.
     */
    static int resetTimer = 0;
    static int spareCount;
    static float fadeAlpha;
    static int updateCount2;
    /**
     * Set to null by resetFlags on every call.
     */
    static int[] flagBuffer;
    static int decodeCount;
    /**
     * Starts at 99. placeLocation lowers it to the smallest plane of any location that passes its
     * visibility check, so it ends up holding the lowest such plane. It is also overwritten with
     * -93 when placeLocation receives flag true for a wall or decoration shape, and with 63 by
     * markReachableTiles when its dummy is above -42.
     */
    int maxFloor = 99;
    // Per-layer area flags of the loaded square, read by opcode 129 of the environment data.
    byte[][][] areaFlags;
    static int readCount;
    static int pathCount;
    static int blockCount;
    static int markCount;
    static int placeCount;

    /**
     * Builds ArchiveDownloader.libraryDir as "<os>/<arch>/", for example "linux/x86_64/". An
     * unrecognised OS leaves only the arch part.
     */
    static final void setPlatformDirectory(boolean recurse, GroupCache provider, Platform systemInfo) {
        ArchiveDownloader.archive = provider;
        loadCount++;
        if (recurse)
            setPlatformDirectory(false, null, null);
        // Only microsoftJvm is read from the systemInfo instance; the OS and architecture strings
        // below come from the static Platform.osName and Platform.osArch.
        MipmapGenerator.textureTarget = systemInfo;
        // Resetting to the empty string first keeps a repeated call from appending a second
        // os/arch pair after an earlier one.
        ArchiveDownloader.libraryDir = "";
        if (Platform.osName.startsWith("win")) {
            ArchiveDownloader.libraryDir += "windows/";
        } else if (Platform.osName.startsWith("linux")) {
            ArchiveDownloader.libraryDir += "linux/";
        } else if (Platform.osName.startsWith("mac")) {
            ArchiveDownloader.libraryDir += "macos/";
        }
        // A Microsoft JVM selects msjava/ before any architecture test, so on that JVM the arch
        // part is msjava/ whatever osArch says, for example windows/msjava/.
        if (MipmapGenerator.textureTarget.microsoftJvm)
            ArchiveDownloader.libraryDir += "msjava/";
        else if (Platform.osArch.startsWith("amd64") || Platform.osArch.startsWith("x86_64"))
            ArchiveDownloader.libraryDir += "x86_64/";
        else if (Platform.osArch.startsWith("i386") || Platform.osArch.startsWith("i486") || Platform.osArch.startsWith("i586") || Platform.osArch.startsWith("x86"))
            ArchiveDownloader.libraryDir += "x86/";
        else if (Platform.osArch.startsWith("ppc"))
            ArchiveDownloader.libraryDir += "ppc/";
        else
            ArchiveDownloader.libraryDir += "universal/";
    }

    /**
     * Places one location of type locationId at tile (x, z). plane is the scene level it is stored
     * on and groundPlane the level whose heights and shadows it uses. shape picks the branch: 22
     * is a ground decoration, 10 and 11 are footprint objects, 12 to 21 are further footprint
     * objects, and 0 to 9 are walls, wall decorations and shape 9 objects; other values fall
     * through without placing anything. animation -1 means none, and a null collision means no
     * blocking is recorded.
     */
    final void placeLocation(int locationId, CollisionMap collision, boolean flag, int z, int groundPlane, int animation, Canvas3 toolkit, int x, int plane, int shape, int rotation) {
        placeCount++;
        // Returns early only when both tests fail: the config option check is false and
        // ConfigRecord.isVisibleAt rejects the tile. Either one passing lets the location through.
        if (!ClientConfig.instance.checkOption(TerrainLightmap.lastRegion, 49) && !ConfigRecord.isVisibleAt(groundPlane, x, z, MenuHandler.lastState, -16623))
            return;
        // ~plane > ~maxFloor is plane < maxFloor, so maxFloor keeps the minimum plane seen; from
        // the start value 99, the first call with any plane below 99 sets it.
        if (~plane > ~maxFloor)
            maxFloor = plane;
        ObjectDefinition4 type = DefinitionLoader.locations.get(locationId, (byte) 124);
        // The location is skipped when the toolkit reports detailed models, the low-detail option
        // is on and the type itself is flagged low detail.
        if (toolkit.usesDetailedModels() && ClientConfig.instance.lowDetailModels && type.isLowDetail)
            return;
        int spanX;
        int spanZ;
        // ~rotation == -2 is rotation == 1. At rotations 1 and 3 the footprint is turned a
        // quarter, so the type's sizeX and sizeY trade places. Example: a 1 by 3 type at rotation
        // 1 spans 3 tiles in x and 1 in z.
        if (~rotation == -2 || rotation == 3) {
            spanX = type.sizeY;
            spanZ = type.sizeX;
        } else {
            spanX = type.sizeX;
            spanZ = type.sizeY;
        }
        // tiles sampled for the average ground height under the location
        int minSampleX;
        int maxSampleX;
        // ~(spanX + x) >= ~sizeX means spanX + x <= sizeX, and Java masks int shift counts to five
        // bits, so these shifts are by 1. When the footprint fits, the sample tiles are the centre
        // ones, x + spanX / 2 and x + (spanX + 1) / 2. Example: x 10, spanX 3 gives 11 and 12;
        // spanX 2 gives 11 twice. A footprint running past sizeX falls back to x and x + 1.
        if (~(spanX + x) >= ~sizeX) {
            maxSampleX = x - -(1 + spanX >> 1630860545);
            minSampleX = x + (spanX >> 1976959041);
        } else {
            maxSampleX = x + 1;
            minSampleX = x;
        }
        int minSampleZ;
        int maxSampleZ;
        // The same centre sampling is applied along z with the test written the other way round: a
        // footprint where spanZ + z exceeds sizeY samples z and z + 1.
        if (sizeY < spanZ + z) {
            maxSampleZ = 1 + z;
            minSampleZ = z;
        } else {
            maxSampleZ = (1 + spanZ >> -1350571743) + z;
            minSampleZ = z - -(spanZ >> 951979265);
        }
        TileGrid2 ground = WidgetUtil.widgets[groundPlane];
        // Adds the heights at the four sample corners and shifts right by 2 (the count masks to
        // 2), giving their integer average; four corners at 240 give 240.
        int height = ground.JA(minSampleX, minSampleZ) + (ground.JA(maxSampleX, minSampleZ) - -ground.JA(minSampleX, maxSampleZ)) + ground.JA(maxSampleX, maxSampleZ) >> 1146910978;
        // The shift counts mask to 8 and 9, so this is spanX * 256 + x * 512, the footprint centre
        // in units of 512 per tile. Example: x 10, spanX 2 gives 5632 = 11 * 512, the line between
        // tiles 10 and 11, which is the middle of that two-tile footprint.
        int sceneX = (spanX << 1337513224) + (x << 982833641);
        int sceneZ = (spanZ << -1400347512) + (z << -877033495);
        // Static models bake shadows only when RenderSlot.dirty is set, lowMemory is off and the
        // type has shadows.
        boolean shadowed = RenderSlot.dirty && !lowMemory && type.hasShadow;
        if (type.hasModels(-88))
            LocationSpawn.spawn(null, plane, null, x, type, rotation, true, z);
        // isSingle is 1 when nothing can animate or vary: no animation argument, animationId -1
        // (~x == 0 means x == -1), no model id lists and no override. Such locations get the
        // static classes, which may be precomputed once; all others get the dynamic classes, which
        // take the animation instead of the shadow flag.
        int isSingle = animation == -1 && ~type.animationId == 0 && type.modelIds == null && type.randomModelIds == null && !type.hasOverride ? 1 : 0;
        // While ScrollBarWidget.visible is set, some shapes are dropped depending on mapIconSetId:
        // those accepted by isValidDirection when mapIconSetId is not 1, and those matched against
        // 12 when it is 0 (~x == -1 means x == 0).
        if (ScrollBarWidget.visible && (GradientPalette.isValidDirection(-12097, shape) && type.mapIconSetId != 1 || PacketHandler.matchCode(shape, 12) && ~type.mapIconSetId == -1))
            return;
        // ~shape == -23 is shape 22, the ground decoration.
        if (~shape == -23) {
            // With the ground-decoration preference off, a decoration is still kept if its
            // modelCacheState is non-zero, its clipType is 1 or it blocks.
            if (!Preferences.instance.groundDecoration && type.modelCacheState == 0 && type.clipType != 1 && !type.isBlocking)
                return;
            SceneBase decoration;
            if (isSingle != 0) {
                EntityModel staticDecoration = new EntityModel(toolkit, type, groundPlane, sceneX, height, sceneZ, lowMemory, rotation, shadowed);
                decoration = staticDecoration;
                if (staticDecoration.needsPrecompute(false))
                    staticDecoration.precompute(27921, toolkit);
            } else
                decoration = new DynamicGroundDecoration(toolkit, type, plane, groundPlane, sceneX, height, sceneZ, lowMemory, rotation, animation);
            // A GameViewport already on the tile adopts the new decoration as its parentNode
            // instead of being replaced through DateUtil.setSpriteCallback.
            SceneBase existing = EntityRegistry.getGroundDecoration(plane, x, z);
            if (!(existing instanceof GameViewport))
                DateUtil.setSpriteCallback(plane, x, z, decoration);
            else
                ((GameViewport) existing).parentNode = decoration;
            // ~clipType == -2 is clipType 1. Only that value sets the ground-decoration flag
            // 262144, and only when a collision map was supplied.
            if (~type.clipType == -2 && collision != null)
                collision.flagGroundDecoration(z, x, 262144);
        } else if (shape != 10 && shape != 11) {
            // ~shape <= -13 is shape >= 12 and ~shape <= -19 is shape >= 18, so this covers shapes
            // 12 to 21; 10 and 11 were split off above and are handled in the last branch.
            if (~shape <= -13 && shape <= 17 || ~shape <= -19 && shape <= 21) {
                AnimationFrame object;
                if (isSingle != 0) {
                    // The footprint passed on is inclusive: tiles x to x + spanX - 1 and z to z +
                    // spanZ - 1, so a 2 by 2 type at (10, 20) covers 10 to 11 by 20 to 21.
                    SceneLoc staticObject = new SceneLoc(toolkit, type, plane, groundPlane, sceneX, height, sceneZ, lowMemory, x, spanX + x - 1, z, -1 + z + spanZ, shape, rotation, shadowed);
                    object = staticObject;
                    if (staticObject.needsPrecompute(false))
                        staticObject.precompute(27921, toolkit);
                } else
                    object = new ModelEntity(toolkit, type, plane, groundPlane, sceneX, height, sceneZ, lowMemory, x, x - -spanX - 1, z, -1 + (spanZ + z), shape, rotation, animation);
                // An existing WidgetRenderer2 whose origin matches this tile (originY compared
                // with x, originX with z) adopts the new object as its parent. Otherwise the
                // object is registered through ModelIndex.markRegion.
                AnimationFrame existing = WidgetFactory.getObject(plane, x, z, Disposable.class);
                if (existing instanceof WidgetRenderer2 && x == existing.originY && z == existing.originX)
                    ((WidgetRenderer2) existing).parent = object;
                else
                    ModelIndex.markRegion(object, false);
                // Sets bit 4 in tileLightMap for shapes 12 and 14 to 17 above plane 0 when
                // mapIconSetId is not 0. markReachableTiles later merges these bits into areas.
                if (RenderSlot.dirty && !lowMemory && ~shape <= -13 && ~shape >= -18 && shape != 13 && ~plane < -1 && ~type.mapIconSetId != -1)
                    tileLightMap[plane][x][z] = (byte) TileSlot2.combineFlags(tileLightMap[plane][x][z], 4);
                // Blocking covers the rotated spanX by spanZ footprint whenever clipType is not 0
                // and a collision map was given.
                if (type.clipType != 0 && collision != null)
                    collision.addObject(z, spanX, spanZ, type.isSolid, x, -126, !type.isDecorative);
            } else {
                // Reached for shapes 0 to 9 and any value outside 10 to 22. A true flag overwrites
                // maxFloor with -93 before the shape is handled.
                if (flag)
                    maxFloor = -93;
                if (shape == 0) {
                    // A wall's solidity for bit marking is its mapIconSetId, except that
                    // RenderOptions.solidWalls turns -1 into 1.
                    int wallSolidity = type.mapIconSetId;
                    if (RenderOptions.solidWalls && type.mapIconSetId == -1)
                        wallSolidity = 1;
                    ObjectEntry wall;
                    if (isSingle != 0) {
                        ModelInstance staticWall = new ModelInstance(toolkit, type, groundPlane, sceneX, height, sceneZ, lowMemory, shape, rotation, shadowed);
                        if (staticWall.needsPrecompute(false))
                            staticWall.precompute(27921, toolkit);
                        wall = staticWall;
                    } else
                        wall = new SceneEntity(toolkit, type, plane, groundPlane, sceneX, height, sceneZ, lowMemory, shape, rotation, animation);
                    // As with objects, an existing SpriteLayer adopts the new wall as its parent
                    // instead of being replaced through setWidgetHandlers.
                    ObjectEntry existing = TileLayer.getWall(plane, x, z);
                    if (existing instanceof SpriteLayer)
                        ((SpriteLayer) existing).parent = wall;
                    else
                        DialogManager.setWidgetHandlers(plane, x, z, wall, null);
                    // For shape 0, each rotation darkens by 50 the two tile corners along its edge
                    // when the type casts shadows. It also marks bit 1 for edges along z
                    // (rotations 0 and 2) or bit 2 for edges along x (rotations 1 and 3) on the
                    // tile the edge belongs to. Example: rotation 2 darkens corners (x + 1, z) and
                    // (x + 1, z + 1) and marks tile (x + 1, z).
                    if (RenderSlot.dirty) {
                        if (rotation == 0) {
                            if (type.castsShadow) {
                                ground.EA(x, z, 50);
                                ground.EA(x, z + 1, 50);
                            }
                            // ~wallSolidity == -2 is wallSolidity == 1, the same test the other
                            // rotations write directly.
                            if (~wallSolidity == -2 && !lowMemory)
                                tileLightMap[plane][x][z] = (byte) TileSlot2.combineFlags(tileLightMap[plane][x][z], 1);
                        } else if (rotation == 1) {
                            if (type.castsShadow) {
                                ground.EA(x, 1 + z, 50);
                                ground.EA(x + 1, 1 + z, 50);
                            }
                            if (wallSolidity == 1 && !lowMemory)
                                tileLightMap[plane][x][z - -1] = (byte) TileSlot2.combineFlags(tileLightMap[plane][x][z - -1], 2);
                        } else if (rotation == 2) {
                            if (type.castsShadow) {
                                ground.EA(1 + x, z, 50);
                                ground.EA(x + 1, z - -1, 50);
                            }
                            if (wallSolidity == 1 && !lowMemory)
                                tileLightMap[plane][x + 1][z] = (byte) TileSlot2.combineFlags(tileLightMap[plane][x + 1][z], 1);
                        } else if (rotation == 3) {
                            if (type.castsShadow) {
                                ground.EA(x, z, 50);
                                ground.EA(1 + x, z, 50);
                            }
                            if (wallSolidity == 1 && !lowMemory)
                                tileLightMap[plane][x][z] = (byte) TileSlot2.combineFlags(tileLightMap[plane][x][z], 2);
                        }
                    }
                    // Shapes 0 to 3 all register wall blocking with the same call, passing shape
                    // and rotation through, whenever clipType is not 0 and a map was given.
                    if (type.clipType != 0 && collision != null)
                        collision.addWall(x, type.isSolid, shape, rotation, 128, z, !type.isDecorative);
                    // ~decorOffset != -65 is decorOffset != 64. Only a value other than 64 is
                    // stored through TerrainRegion.setDecorOffset.
                    if (~type.decorOffset != -65)
                        TerrainRegion.setDecorOffset(plane, x, z, type.decorOffset);
                } else if (~shape == -2) {
                    ObjectEntry wall;
                    if (isSingle != 0) {
                        ModelInstance staticWall = new ModelInstance(toolkit, type, groundPlane, sceneX, height, sceneZ, lowMemory, shape, rotation, shadowed);
                        if (staticWall.needsPrecompute(false))
                            staticWall.precompute(27921, toolkit);
                        wall = staticWall;
                    } else
                        wall = new SceneEntity(toolkit, type, plane, groundPlane, sceneX, height, sceneZ, lowMemory, shape, rotation, animation);
                    ObjectEntry existing = TileLayer.getWall(plane, x, z);
                    if (existing instanceof SpriteLayer)
                        ((SpriteLayer) existing).parent = wall;
                    else
                        DialogManager.setWidgetHandlers(plane, x, z, wall, null);
                    if (type.castsShadow && RenderSlot.dirty) {
                        if (rotation == 0)
                            ground.EA(x, 1 + z, 50);
                        else if (rotation == 1)
                            ground.EA(1 + x, 1 + z, 50);
                        else if (rotation == 2)
                            ground.EA(1 + x, z, 50);
                        else if (rotation == 3)
                            ground.EA(x, z, 50);
                    }
                    if (~type.clipType != -1 && collision != null)
                        collision.addWall(x, type.isSolid, shape, rotation, 128, z, !type.isDecorative);
                } else if (shape == 2) {
                    // Shape 2 builds two wall pieces: the main one with rotation + 4 and a second
                    // one with the next rotation, (rotation + 1) & 3, so rotation 3 pairs with 0.
                    int cornerRotation = 3 & rotation - -1;
                    ObjectEntry wall;
                    ObjectEntry cornerWall;
                    if (isSingle != 0) {
                        ModelInstance staticWall = new ModelInstance(toolkit, type, groundPlane, sceneX, height, sceneZ, lowMemory, shape, rotation - -4, shadowed);
                        ModelInstance staticCorner = new ModelInstance(toolkit, type, groundPlane, sceneX, height, sceneZ, lowMemory, shape, cornerRotation, shadowed);
                        if (staticWall.needsPrecompute(false))
                            staticWall.precompute(27921, toolkit);
                        if (staticCorner.needsPrecompute(false))
                            staticCorner.precompute(27921, toolkit);
                        cornerWall = staticCorner;
                        wall = staticWall;
                    } else {
                        wall = new SceneEntity(toolkit, type, plane, groundPlane, sceneX, height, sceneZ, lowMemory, shape, 4 + rotation, animation);
                        cornerWall = new SceneEntity(toolkit, type, plane, groundPlane, sceneX, height, sceneZ, lowMemory, shape, cornerRotation, animation);
                    }
                    // Both pieces are stored together in one setWidgetHandlers call. Unlike shapes
                    // 0, 1 and 3, there is no check here for an existing SpriteLayer.
                    DialogManager.setWidgetHandlers(plane, x, z, wall, cornerWall);
                    // ~mapIconSetId == -2 is mapIconSetId 1. The raw mapIconSetId is tested here,
                    // so RenderOptions.solidWalls has no effect. Each rotation marks bit 1 on one
                    // edge and bit 2 on the other; at rotation 3 both bits land on tile (x, z).
                    if (~type.mapIconSetId == -2 && RenderSlot.dirty && !lowMemory) {
                        if (rotation == 0) {
                            tileLightMap[plane][x][z] = (byte) TileSlot2.combineFlags(tileLightMap[plane][x][z], 1);
                            tileLightMap[plane][x][1 + z] = (byte) TileSlot2.combineFlags(tileLightMap[plane][x][1 + z], 2);
                        } else if (~rotation == -2) {
                            tileLightMap[plane][x][1 + z] = (byte) TileSlot2.combineFlags(tileLightMap[plane][x][1 + z], 2);
                            tileLightMap[plane][1 + x][z] = (byte) TileSlot2.combineFlags(tileLightMap[plane][1 + x][z], 1);
                        } else if (rotation == 2) {
                            tileLightMap[plane][x + 1][z] = (byte) TileSlot2.combineFlags(tileLightMap[plane][x + 1][z], 1);
                            tileLightMap[plane][x][z] = (byte) TileSlot2.combineFlags(tileLightMap[plane][x][z], 2);
                        } else if (~rotation == -4) {
                            tileLightMap[plane][x][z] = (byte) TileSlot2.combineFlags(tileLightMap[plane][x][z], 2);
                            tileLightMap[plane][x][z] = (byte) TileSlot2.combineFlags(tileLightMap[plane][x][z], 1);
                        }
                    }
                    if (~type.clipType != -1 && collision != null)
                        collision.addWall(x, type.isSolid, shape, rotation, 128, z, !type.isDecorative);
                    if (~type.decorOffset != -65)
                        TerrainRegion.setDecorOffset(plane, x, z, type.decorOffset);
                } else if (shape == 3) {
                    // Shape 3 matches shape 1 in storage, collision and the single shadowed corner
                    // per rotation, and also sets no tileLightMap bits.
                    ObjectEntry wall;
                    if (isSingle != 0) {
                        ModelInstance staticWall = new ModelInstance(toolkit, type, groundPlane, sceneX, height, sceneZ, lowMemory, shape, rotation, shadowed);
                        wall = staticWall;
                        if (staticWall.needsPrecompute(flag))
                            staticWall.precompute(27921, toolkit);
                    } else
                        wall = new SceneEntity(toolkit, type, plane, groundPlane, sceneX, height, sceneZ, lowMemory, shape, rotation, animation);
                    ObjectEntry existing = TileLayer.getWall(plane, x, z);
                    if (existing instanceof SpriteLayer)
                        ((SpriteLayer) existing).parent = wall;
                    else
                        DialogManager.setWidgetHandlers(plane, x, z, wall, null);
                    if (type.castsShadow && RenderSlot.dirty) {
                        // ~rotation == -1, -2 and -3 are rotations 0, 1 and 2, and the corners
                        // chosen are the same as for shape 1.
                        if (~rotation == -1)
                            ground.EA(x, 1 + z, 50);
                        else if (~rotation == -2)
                            ground.EA(x + 1, z - -1, 50);
                        else if (~rotation == -3)
                            ground.EA(x - -1, z, 50);
                        else if (rotation == 3)
                            ground.EA(x, z, 50);
                    }
                    if (type.clipType != 0 && collision != null)
                        collision.addWall(x, type.isSolid, shape, rotation, 128, z, !type.isDecorative);
                } else if (~shape == -10) {
                    // Shape 9 (~shape == -10) is a footprint object handled inside the wall
                    // branch. It uses the same parent adoption and footprint collision as shapes
                    // 12 to 21 and also stores a decorOffset other than 64. It casts no shadow and
                    // sets no tileLightMap bits.
                    AnimationFrame object;
                    if (isSingle != 0) {
                        SceneLoc staticObject = new SceneLoc(toolkit, type, plane, groundPlane, sceneX, height, sceneZ, lowMemory, x, x + (spanX - 1), z, z + (spanZ - 1), shape, rotation, shadowed);
                        if (staticObject.needsPrecompute(flag))
                            staticObject.precompute(27921, toolkit);
                        object = staticObject;
                    } else
                        object = new ModelEntity(toolkit, type, plane, groundPlane, sceneX, height, sceneZ, lowMemory, x, x + (spanX - 1), z, z + (spanZ - 1), shape, rotation, animation);
                    AnimationFrame existing = WidgetFactory.getObject(plane, x, z, Disposable.class);
                    if (existing instanceof WidgetRenderer2 && ~existing.originY == ~x && existing.originX == z)
                        ((WidgetRenderer2) existing).parent = object;
                    else
                        ModelIndex.markRegion(object, false);
                    if (type.clipType != 0 && collision != null)
                        collision.addObject(z, spanX, spanZ, type.isSolid, x, -113, !type.isDecorative);
                    if (type.decorOffset != 64)
                        TerrainRegion.setDecorOffset(plane, x, z, type.decorOffset);
                } else if (~shape == -5) {
                    // Shape 4 (~shape == -5) is a decoration with no offset from the tile. It is
                    // stored through Texture3D.setTextureWrap unless a LocNode already on the tile
                    // adopts it.
                    AbstractWidget decoration;
                    if (isSingle != 0) {
                        SceneObject staticDecoration = new SceneObject(toolkit, type, groundPlane, sceneX, height, sceneZ, lowMemory, 0, 0, 0, shape, rotation);
                        decoration = staticDecoration;
                        if (staticDecoration.needsPrecompute(false))
                            staticDecoration.precompute(27921, toolkit);
                    } else
                        decoration = new SceneObject2(toolkit, type, plane, groundPlane, sceneX, height, sceneZ, lowMemory, 0, 0, 0, shape, rotation, animation);
                    AbstractWidget existing = OverlayPanel.getTileObject(plane, x, z);
                    if (!(existing instanceof LocNode))
                        Texture3D.setTextureWrap(plane, x, z, decoration, null);
                    else
                        ((LocNode) existing).parent = decoration;
                } else if (~shape == -6) {
                    // Shape 5 (~shape == -6) is pushed away from the tile by offset times the
                    // direction tables for its rotation. offset is 65 with no wall on the tile,
                    // otherwise the wall type's decorOffset + 1. Example: a wall with the default
                    // decorOffset 64 gives 65, the same as no wall.
                    int offset = 65;
                    Disposable wallLocation = (Disposable) TileLayer.getWall(plane, x, z);
                    if (wallLocation != null)
                        offset = 1 + DefinitionLoader.locations.get(wallLocation.getId(-5582), (byte) 107).decorOffset;
                    AbstractWidget decoration;
                    if (isSingle != 0) {
                        SceneObject staticDecoration = new SceneObject(toolkit, type, groundPlane, sceneX, height, sceneZ, lowMemory, 0, ValueTable.directionX[rotation] * offset, offset * MemoryCleaner.directionZ[rotation], shape, rotation);
                        if (staticDecoration.needsPrecompute(false))
                            staticDecoration.precompute(27921, toolkit);
                        decoration = staticDecoration;
                    } else
                        decoration = new SceneObject2(toolkit, type, plane, groundPlane, sceneX, height, sceneZ, lowMemory, 0, offset * ValueTable.directionX[rotation], MemoryCleaner.directionZ[rotation] * offset, shape, rotation, animation);
                    AbstractWidget existing = OverlayPanel.getTileObject(plane, x, z);
                    if (!(existing instanceof LocNode))
                        Texture3D.setTextureWrap(plane, x, z, decoration, null);
                    else
                        ((LocNode) existing).parent = decoration;
                } else if (shape == 6) {
                    // Shape 6 uses the diagonal tables and the model rotation rotation + 4. offset
                    // is 33 with no wall, otherwise 1 + decorOffset / 2 in integer division, so
                    // the default 64 also gives 33.
                    int offset = 33;
                    Disposable wallLocation = (Disposable) TileLayer.getWall(plane, x, z);
                    if (wallLocation != null)
                        offset = 1 + DefinitionLoader.locations.get(wallLocation.getId(-5582), (byte) 102).decorOffset / 2;
                    AbstractWidget decoration;
                    if (isSingle != 0) {
                        SceneObject staticDecoration = new SceneObject(toolkit, type, groundPlane, sceneX, height, sceneZ, lowMemory, rotation, offset * PlaneUtil.diagonalX[rotation], offset * WidgetLoader.diagonalZ[rotation], shape, 4 + rotation);
                        decoration = staticDecoration;
                        if (staticDecoration.needsPrecompute(false))
                            staticDecoration.precompute(27921, toolkit);
                    } else
                        decoration = new SceneObject2(toolkit, type, plane, groundPlane, sceneX, height, sceneZ, lowMemory, rotation, PlaneUtil.diagonalX[rotation] * offset, WidgetLoader.diagonalZ[rotation] * offset, shape, rotation + 4, animation);
                    AbstractWidget existing = OverlayPanel.getTileObject(plane, x, z);
                    if (existing instanceof LocNode)
                        ((LocNode) existing).parent = decoration;
                    else
                        Texture3D.setTextureWrap(plane, x, z, decoration, null);
                } else if (shape == 7) {
                    // Shape 7 turns the decoration half way round, (rotation + 2) & 3, so rotation
                    // 3 becomes 1, and places it with no offset.
                    int innerRotation = rotation + 2 & 3;
                    AbstractWidget decoration;
                    if (isSingle != 0) {
                        SceneObject staticDecoration = new SceneObject(toolkit, type, groundPlane, sceneX, height, sceneZ, lowMemory, innerRotation, 0, 0, shape, 4 + innerRotation);
                        if (staticDecoration.needsPrecompute(flag))
                            staticDecoration.precompute(27921, toolkit);
                        decoration = staticDecoration;
                    } else
                        decoration = new SceneObject2(toolkit, type, plane, groundPlane, sceneX, height, sceneZ, lowMemory, innerRotation, 0, 0, shape, innerRotation + 4, animation);
                    AbstractWidget existing = OverlayPanel.getTileObject(plane, x, z);
                    if (existing instanceof LocNode)
                        ((LocNode) existing).parent = decoration;
                    else
                        Texture3D.setTextureWrap(plane, x, z, decoration, null);
                } else if (~shape == -9) {
                    // Shape 8 combines the two previous cases: an offset diagonal piece as in
                    // shape 6 and an unoffset piece facing (rotation + 2) & 3. Both are stored in
                    // one setTextureWrap call without checking for an existing LocNode.
                    int innerRotation = rotation - -2 & 3;
                    int offset = 33;
                    Disposable wallLocation = (Disposable) TileLayer.getWall(plane, x, z);
                    if (wallLocation != null)
                        offset = 1 + DefinitionLoader.locations.get(wallLocation.getId(-5582), (byte) 91).decorOffset / 2;
                    AbstractWidget decoration;
                    AbstractWidget innerDecoration;
                    if (isSingle != 0) {
                        SceneObject staticDecoration = new SceneObject(toolkit, type, groundPlane, sceneX, height, sceneZ, lowMemory, rotation, offset * PlaneUtil.diagonalX[rotation], offset * WidgetLoader.diagonalZ[rotation], shape, rotation + 4);
                        SceneObject staticInner = new SceneObject(toolkit, type, groundPlane, sceneX, height, sceneZ, lowMemory, rotation, 0, 0, shape, innerRotation + 4);
                        if (staticDecoration.needsPrecompute(false))
                            staticDecoration.precompute(27921, toolkit);
                        decoration = staticDecoration;
                        if (staticInner.needsPrecompute(flag))
                            staticInner.precompute(27921, toolkit);
                        innerDecoration = staticInner;
                    } else {
                        SceneObject2 dynamicDecoration = new SceneObject2(toolkit, type, plane, groundPlane, sceneX, height, sceneZ, lowMemory, rotation, offset * PlaneUtil.diagonalX[rotation], offset * WidgetLoader.diagonalZ[rotation], shape, 4 + rotation, animation);
                        SceneObject2 dynamicInner = new SceneObject2(toolkit, type, plane, groundPlane, sceneX, height, sceneZ, lowMemory, rotation, 0, 0, shape, 4 + innerRotation, animation);
                        decoration = dynamicDecoration;
                        innerDecoration = dynamicInner;
                    }
                    Texture3D.setTextureWrap(plane, x, z, decoration, innerDecoration);
                }
            }
        } else {
            // Shapes 10 and 11. For a static model, getWidthTiles(true) becomes the shadow
            // strength; dynamic ones use 15.
            Disposable staticLocation = null;
            AnimationFrame object;
            int shadowIntensity;
            if (isSingle != 0) {
                SceneLoc staticObject = new SceneLoc(toolkit, type, plane, groundPlane, sceneX, height, sceneZ, lowMemory, x, spanX + x - 1, z, -1 + spanZ + z, shape, rotation, shadowed);
                shadowIntensity = staticObject.getWidthTiles(true);
                staticLocation = staticObject;
                object = staticObject;
            } else {
                object = new ModelEntity(toolkit, type, plane, groundPlane, sceneX, height, sceneZ, lowMemory, x, x + (spanX - 1), z, -1 + z - -spanZ, shape, rotation, animation);
                shadowIntensity = 15;
            }
            AnimationFrame existing = WidgetFactory.getObject(plane, x, z, Disposable.class);
            boolean replaced = false;
            // Unlike the other object branches, precompute and shadows wait until the object is
            // known to be stored, either adopted by a matching WidgetRenderer2 or accepted by
            // markRegion returning true. A rejected object gets no shadow but still registers
            // collision below.
            if (existing instanceof WidgetRenderer2 && existing.originY == x && existing.originX == z) {
                ((WidgetRenderer2) existing).parent = object;
                replaced = true;
            }
            if (replaced || ModelIndex.markRegion(object, false)) {
                if (staticLocation != null && staticLocation.needsPrecompute(false))
                    staticLocation.precompute(27921, toolkit);
                if (type.castsShadow && RenderSlot.dirty) {
                    if (shadowIntensity > 30)
                        shadowIntensity = 30;
                    // The strength is capped at 30 above. These loops run to spanX and spanZ
                    // inclusive, covering (spanX + 1) by (spanZ + 1) corner points, so a 2 by 2
                    // object darkens 9 corners.
                    for (int dx = 0; dx <= spanX; dx++) {
                        for (int dz = 0; dz <= spanZ; dz++)
                            ground.EA(x + dx, z - -dz, shadowIntensity);
                    }
                }
            }
            if (type.clipType != 0 && collision != null)
                collision.addObject(z, spanX, spanZ, type.isSolid, x, -115, !type.isDecorative);
        }
    }

    /**
     * Passes the plane count, grid size and detail flag to LandscapeGrid together with the shared
     * CacheEntry2 buffer and the underlay types.
     */
    TileDrawer(int planes, int width, int length, boolean lowDetail) {
        super(planes, width, length, lowDetail, CacheEntry2.sharedBuffer, UnderlayRefs.underlayTypes);
    }

    /**
     * Draws the scene through QuadTreeEmitter, then turns the bits placeLocation left in
     * tileLightMap into merged records. Runs marked with bit 1 extend along z and runs with bit 2
     * along x; both also grow across planes 0 to 3 while every tile of the run carries the bit on
     * the next plane. Bit 4 marks flat areas grown in x and z on one plane. Each accepted run is
     * queued through AppearanceSpec.queueRecord with bounds in units of 512 per tile, and its bits
     * are then cleared.
     */
    final void markReachableTiles(Canvas3 toolkit, byte dummy) {
        QuadTreeEmitter.drawScene(toolkit);
        pathCount++;
        // ~planeCount < -2 is planeCount > 1. Tiles whose level-1 tileData has bit 2 set are
        // passed to RouteState.shiftTileLayers before any run is built.
        if (~planeCount < -2) {
            for (int x = 0; x < sizeX; x++) {
                for (int z = 0; z < sizeY; z++) {
                    if ((NodeList2.tileData[1][x][z] & 2) == 2)
                        RouteState.shiftTileLayers(x, z);
                }
            }
        }
        // A dummy above -42 overwrites maxFloor with 63.
        if (dummy > -42)
            maxFloor = 63;
        // x and z run up to sizeX and sizeY inclusive, so tileLightMap needs sizeX + 1 by sizeY +
        // 1 entries on each plane. The plane growth below reads planes up to 3, so four planes are
        // needed.
        for (int plane = 0; plane < planeCount; plane++) {
            for (int z = 0; z <= sizeY; z++) {
                for (int x = 0; x <= sizeX; x++) {
                    if (~(tileLightMap[plane][x][z] & 1) != -1) {
                        int minZ = z;
                        int maxZ = z;
                        int minPlane = plane;
                        int maxPlane = plane;
                        // These loops test maxZ < sizeY and minZ > 0, written with ~. The run
                        // extends along z in both directions while the neighbouring tiles carry
                        // bit 1 on the same plane.
                        while (~maxZ > ~sizeY && ~(1 & tileLightMap[plane][x][1 + maxZ]) != -1)
                            maxZ++;
                        while (~minZ < -1 && ~(1 & tileLightMap[plane][x][minZ - 1]) != -1)
                            minZ--;
                        // minPlane drops while every tile of the z run has bit 1 on the plane
                        // below, and the first gap stops it. maxPlane climbs the same way but
                        // never past 3.
                        for (; ~minPlane < -1; minPlane--) {
                            boolean covered = true;
                            for (int tz = minZ; tz <= maxZ; tz++) {
                                if (~(tileLightMap[minPlane - 1][x][tz] & 1) == -1) {
                                    covered = false;
                                    break;
                                }
                            }
                            if (!covered)
                                break;
                        }
                        for (; ~maxPlane > -4; maxPlane++) {
                            boolean covered = true;
                            for (int tz = minZ; tz <= maxZ; tz++) {
                                if ((1 & tileLightMap[maxPlane + 1][x][tz]) == 0) {
                                    covered = false;
                                    break;
                                }
                            }
                            if (!covered)
                                break;
                        }
                        // A run is kept only if planes times tiles is at least 2, so a lone bit on
                        // one tile of one plane stays set and queues nothing. Example: a run of 3
                        // tiles on planes 1 to 2 gives 2 * 3 = 6.
                        if ((-minPlane + 1 + maxPlane) * (1 + (maxZ - minZ)) >= 2) {
                            // Record type 1: x is used as both x bounds (x * 512, since the shift
                            // counts mask to 9), and z runs from minZ * 512 to maxZ * 512 + 512.
                            // The heights are taken at (x, minZ): the top plane's height minus
                            // 960, then the bottom plane's height.
                            AppearanceSpec.queueRecord(1, x << -2026384247, x << -1134320311, minZ << -835875607, 512 + (maxZ << -2112397047), this.heights[maxPlane][x][minZ] - 960, this.heights[minPlane][x][minZ]);
                            for (int p = minPlane; p <= maxPlane; p++) {
                                for (int tz = minZ; tz <= maxZ; tz++)
                                    tileLightMap[p][x][tz] = (byte) ViewportUpdater.bitAnd(tileLightMap[p][x][tz], -2);
                            }
                        }
                    }
                    if ((tileLightMap[plane][x][z] & 2) != 0) {
                        int minX = x;
                        int maxX = x;
                        int minPlane = plane;
                        int maxPlane = plane;
                        while (~maxX > ~sizeX && ~(2 & tileLightMap[plane][maxX - -1][z]) != -1)
                            maxX++;
                        while (minX > 0 && ~(2 & tileLightMap[plane][minX - 1][z]) != -1)
                            minX--;
                        for (; ~minPlane < -1; minPlane--) {
                            boolean covered = true;
                            for (int tx = minX; tx <= maxX; tx++) {
                                if ((tileLightMap[minPlane - 1][tx][z] & 2) == 0) {
                                    covered = false;
                                    break;
                                }
                            }
                            if (!covered)
                                break;
                        }
                        for (; maxPlane < 3; maxPlane++) {
                            boolean covered = true;
                            for (int tx = minX; tx <= maxX; tx++) {
                                if (~(tileLightMap[1 + maxPlane][tx][z] & 2) == -1) {
                                    covered = false;
                                    break;
                                }
                            }
                            if (!covered)
                                break;
                        }
                        // Runs with bit 2 go through the same test along x. The record bounds are
                        // minX * 512 to maxX * 512 + 512 in x, with z as both z bounds, and the
                        // mask -3 then drops bit 2 only.
                        if ((-minPlane + 1 + maxPlane) * (-minX + (maxX + 1)) >= 2) {
                            AppearanceSpec.queueRecord(2, minX << 1503055497, (maxX << 1001093865) - -512, z << -1455481367, z << -58174679, this.heights[maxPlane][minX][z] - 960, this.heights[minPlane][minX][z]);
                            for (int p = minPlane; p <= maxPlane; p++) {
                                for (int tx = minX; tx <= maxX; tx++)
                                    tileLightMap[p][tx][z] = (byte) ViewportUpdater.bitAnd(tileLightMap[p][tx][z], -3);
                            }
                        }
                    }
                    // Bit 4 areas stay on one plane. The run first grows along z, then whole
                    // columns are added on either side while every tile of that column has bit 4.
                    if (~(4 & tileLightMap[plane][x][z]) != -1) {
                        int minX = x;
                        int maxX = x;
                        int minZ = z;
                        int maxZ = z;
                        while (~minZ < -1 && (4 & tileLightMap[plane][x][-1 + minZ]) != 0)
                            minZ--;
                        while (sizeY > maxZ && ~(tileLightMap[plane][x][maxZ - -1] & 4) != -1)
                            maxZ++;
                        for (; minX > 0; minX--) {
                            boolean covered = true;
                            for (int tz = minZ; tz <= maxZ; tz++) {
                                if (~(tileLightMap[plane][-1 + minX][tz] & 4) == -1) {
                                    covered = false;
                                    break;
                                }
                            }
                            if (!covered)
                                break;
                        }
                        for (; sizeX > maxX; maxX++) {
                            boolean covered = true;
                            for (int tz = minZ; tz <= maxZ; tz++) {
                                if ((4 & tileLightMap[plane][maxX + 1][tz]) == 0) {
                                    covered = false;
                                    break;
                                }
                            }
                            if (!covered)
                                break;
                        }
                        // ~(area) <= -5 means area >= 4, so a 2 by 2 or 1 by 4 area is queued and
                        // a 1 by 3 strip is not. The record uses the height at (minX, minZ) for
                        // both heights, and the mask -5 clears bit 4.
                        if (~((-minX + (maxX + 1)) * (1 + (maxZ + -minZ))) <= -5) {
                            int tileHeight = this.heights[plane][minX][minZ];
                            AppearanceSpec.queueRecord(4, minX << -720094551, (maxX << 728061929) - -512, minZ << 440674441, (maxZ << 34875657) - -512, tileHeight, tileHeight);
                            for (int tx = minX; tx <= maxX; tx++) {
                                for (int tz = minZ; tz <= maxZ; tz++)
                                    tileLightMap[plane][tx][tz] = (byte) ViewportUpdater.bitAnd(tileLightMap[plane][tx][tz], -5);
                            }
                        }
                    }
                }
            }
        }
        // The map is dropped once the scan is over. The bit marking in placeLocation writes to it,
        // so that marking must not run again until the field is set to a new array.
        tileLightMap = null;
    }

    /**
     * Returns true exactly when bit 0x800 of flags is set (~(flags & 0x800) == -1 tests for zero).
     * unused is ignored, and a dummy other than -41 first runs checkConnection.
     */
    static final boolean isBlocked(byte dummy, int flags, int unused) {
        blockCount++;
        if (dummy != -41)
            checkConnection(52);
        if (~(flags & 0x800) == -1)
            return false;
        return true;
    }

    /**
     * A dummy of 103 or below also sets resetTimer to -4.
     */
    public static void resetFlags(byte dummy) {
        flagBuffer = null;
        if (dummy <= 103)
            resetTimer = -4;
    }

    /**
     * Decodes a full square's location list placed at tile offset (baseX, baseZ). Ids are read as
     * deltas with readExtendedSmart, starting from -1 and ending at a delta of 0, so a first delta
     * of 1 gives id 0. Each id has its own list of packed positions, also delta coded and ended by
     * 0, and each position is followed by one attribute byte. Every entry that lands inside the
     * grid goes to placeLocation with no animation.
     */
    final void readLocationStream(CollisionMap[] collisionMaps, int baseZ, Canvas3 toolkit, byte dummy, int baseX, byte[] data) {
        readCount++;
        // Integer division by zero throws ArithmeticException when (-59 - dummy) / 55 is 0, which
        // is the case for dummy from -113 to -5, so callers must pass a value outside that range.
        int check = 87 % ((-59 - dummy) / 55);
        PacketBuffer stream = new PacketBuffer(data);
        int locationId = -1;
        for (;;) {
            int idDelta = stream.readExtendedSmart(-22);
            if (idDelta == 0)
                return;
            locationId += idDelta;
            int position = 0;
            for (;;) {
                // A position delta of n moves the position by n - 1, so a first entry at position
                // 0 is written as 1 and zero stays free as the end marker.
                int positionDelta = stream.readUnsignedValue(125);
                if (positionDelta == 0)
                    break;
                position += positionDelta - 1;
                // The position packs z in bits 0 to 5, x in bits 6 to 11 and the plane from bit 12
                // (the shift counts mask to 6 and 12, and 0xffa keeps all of bits 6 to 11).
                // Example: 4225 = 4096 + 2 * 64 + 1 is plane 1, x 2, z 1.
                int localZ = position & 0x3f;
                int localX = (position & 0xffa) >> 989629606;
                int tilePlane = position >> -1546454484;
                // The attribute byte holds the shape in its upper six bits (the shift count masks
                // to 2) and the rotation in the low two: 0x29 is shape 10, rotation 1.
                int attributes = stream.readUnsignedByte((byte) -102);
                int shape = attributes >> 1322049922;
                int rotation = attributes & 3;
                int x = baseX + localX;
                int z = localZ - -baseZ;
                // Tiles on the outer border are skipped: x and z must be at least 1 and below
                // sizeX - 1 and sizeY - 1 respectively.
                if (x <= 0 || ~z >= -1 || x >= sizeX - 1 || ~z <= ~(sizeY - 1))
                    continue;
                CollisionMap collision = null;
                // Unless lowMemory is set, the collision map is the one for the tile's plane, or
                // one plane lower when bit 2 of the level-1 tileData is set there. A result below
                // 0 leaves collision null, so nothing blocks.
                if (!lowMemory) {
                    int collisionPlane = tilePlane;
                    if ((2 & NodeList2.tileData[1][x][z]) == 2)
                        collisionPlane--;
                    if (~collisionPlane <= -1)
                        collision = collisionMaps[collisionPlane];
                }
                // The decoded plane serves as both the scene plane and the ground plane.
                placeLocation(locationId, collision, false, z, tilePlane, -1, toolkit, x, tilePlane, shape, rotation);
            }
        }
    }

    /**
     * Polls through MemoryCleaner.poll and returns its result. An IOException drops the connection
     * through ObjectPool.dropConnection and returns true. Any other exception is reported through
     * ErrorReporter with a line listing connection, texture loader and buffer states,
     * TerrainLightmap.baseHeight, the first path point offset by world values and up to 50 cached
     * entries; ArrayCopier.pause is then called and true is returned.
     */
    static final boolean checkConnection(int dummy) {
        if (dummy != -32543)
            resetTimer = 122;
        checkCount++;
        try {
            return MemoryCleaner.poll(-38);
        } catch (IOException ioexception) {
            ObjectPool.dropConnection((byte) 110);
            return true;
        } catch (Exception exception) {
            // Each state that is unavailable reads as -1, so a null connection, loader or buffer
            // does not stop the report from being built.
            String report = ("T2 - " + (GameConnection.connection == null ? -1 : GameConnection.connection.getState(dummy + 32598)) + "," + (SpriteCache.textureLoader == null ? -1 : SpriteCache.textureLoader.getStatus(91)) + "," + (Texture3D.sharedBuffer != null ? Texture3D.sharedBuffer.getStatus(93) : -1) + " - " + TerrainLightmap.baseHeight + "," + (MipmapGenerator.lastTexture.pathX[0] + WorldOrigin.baseX) + "," + (MipmapGenerator.lastTexture.pathZ[0] + ModelDecoder.releaseCount) + " - ");
            // The loop stops at whichever limit comes first, baseHeight or 50 entries, and writes
            // a comma after each entry.
            for (int index = 0; index < TerrainLightmap.baseHeight && index < 50; index++)
                report = report + StaticCaches.modelCache.data[index] + ",";
            ErrorReporter.reportError(report, (byte) 47, exception);
            ArrayCopier.pause(1000000, false);
            return true;
        }
    }

    /**
     * Decodes the same location format as readLocationStream, but keeps only entries on
     * sourcePlane that fall inside the 8 by 8 chunk starting at (chunkX, chunkZ) of the source
     * square. Each kept entry is turned by chunkRotation and placed at offsetX, offsetZ on plane.
     * Ids count up from firstId instead of -1.
     */
    final void decodeLocationStream(int chunkRotation, int sourcePlane, int offsetZ, int chunkZ, int chunkX, int offsetX, int plane, byte[] data, int firstId, Canvas3 toolkit, CollisionMap[] collisionMaps) {
        decodeCount++;
        PacketBuffer stream = new PacketBuffer(data);
        int locationId = firstId;
        for (;;) {
            int idDelta = stream.readExtendedSmart(firstId ^ 0x7f);
            if (idDelta == 0)
                return;
            locationId += idDelta;
            int position = 0;
            for (;;) {
                int positionDelta = stream.readUnsignedValue(104);
                if (~positionDelta == -1)
                    break;
                position += -1 + positionDelta;
                int localZ = 0x3f & position;
                int localX = 0x3f & position >> -1409158490;
                int locationPlane = position >> -2109205140;
                int attributes = stream.readUnsignedByte((byte) -65);
                int shape = attributes >> 1635311138;
                int rotation = attributes & 3;
                // The ~ comparisons reject localX below chunkX or at least chunkX + 8, and the
                // same for z, so only the chunk's 64 tiles pass; for example, chunkX 16 keeps
                // localX 16 to 23.
                if (sourcePlane != locationPlane || ~localX > ~chunkX || ~(8 + chunkX) >= ~localX || ~localZ > ~chunkZ || ~(8 + chunkZ) >= ~localZ)
                    continue;
                ObjectDefinition4 type = DefinitionLoader.locations.get(locationId, (byte) 108);
                // The type's sizeX and sizeY go into the rotated offsets together with the
                // location's own rotation and chunkRotation. Only the low three bits of each local
                // coordinate, 0 to 7, are used.
                int x = offsetX + LocationOffsetX.compute(7 & localX, (byte) 127, type.sizeX, rotation, chunkRotation, type.sizeY, 7 & localZ);
                int z = LocationOffsetZ.compute(chunkRotation, type.sizeY, rotation, type.sizeX, 7 & localZ, 1, localX & 7) + offsetZ;
                if (x <= 0 || ~z >= -1 || x >= -1 + sizeX || ~z <= ~(-1 + sizeY))
                    continue;
                CollisionMap collision = null;
                if (!lowMemory) {
                    int collisionPlane = plane;
                    if ((2 & NodeList2.tileData[1][x][z]) == 2)
                        collisionPlane--;
                    if (~collisionPlane <= -1)
                        collision = collisionMaps[collisionPlane];
                }
                // The final rotation adds the chunk's turn modulo 4: rotation 3 in a chunk turned
                // by 2 becomes 1.
                placeLocation(locationId, collision, false, z, plane, -1, toolkit, x, plane, shape, rotation + chunkRotation & 3);
            }
        }
    }

    /**
     * Removes what placeLocation stored in one layer of tile (x, z): layer 0 holds walls (shapes 0
     * to 3), layer 1 the shape 4 to 8 decorations, 2 the footprint objects and 3 the shape 22
     * ground decoration. Layer 1 is only looked up when decorationLayer is 1. The location's model
     * is evicted, its precomputed data released, its node detached or cleared and its blocking
     * removed. collision must be non-null whenever the type's clipType calls for removal.
     */
    final void applyLocationAction(int plane, CollisionMap collision, int z, Canvas3 toolkit, int x, int layer, int decorationLayer) {
        markCount++;
        Disposable location = null;
        if (layer == 0)
            location = (Disposable) TileLayer.getWall(plane, x, z);
        // These lookups are separate ifs, so a decorationLayer equal to 0, 2 or 3 can have its
        // result replaced by a later match.
        if (layer == decorationLayer)
            location = (Disposable) OverlayPanel.getTileObject(plane, x, z);
        if (~layer == -3)
            location = (Disposable) WidgetFactory.getObject(plane, x, z, Disposable.class);
        if (layer == 3)
            location = (Disposable) EntityRegistry.getGroundDecoration(plane, x, z);
        if (location != null) {
            ObjectDefinition4 type = DefinitionLoader.locations.get(location.getId(-5582), (byte) 115);
            int shape = location.getShape((byte) 42);
            int rotation = location.getRotation(20377);
            // Types that have models are first passed to NodeCache.evictModel for this tile.
            if (type.hasModels(-87))
                NodeCache.evictModel(plane, false, x, z, type);
            if (location.needsPrecompute(false))
                location.release(-20929, toolkit);
            if (~layer == -1) {
                ObjectEntry wall = TileLayer.getWall(plane, x, z);
                // A SpriteLayer holder only loses the parent link that placeLocation set;
                // otherwise the tile's wall slots are cleared through SceneTile.clearNodeSlots.
                if (wall instanceof SpriteLayer)
                    ((SpriteLayer) wall).parent = null;
                else
                    SceneTile.clearNodeSlots(plane, x, z);
                if (type.clipType != 0)
                    collision.removeWall(rotation, (byte) 68, z, x, shape, !type.isDecorative, type.isSolid);
            } else if (layer == 1) {
                AbstractWidget decoration = OverlayPanel.getTileObject(plane, x, z);
                if (!(decoration instanceof LocNode))
                    Input.clearDecoration(plane, x, z);
                else
                    ((LocNode) decoration).parent = null;
            } else if (layer == 2) {
                AnimationFrame object = WidgetFactory.getObject(plane, x, z, Disposable.class);
                if (object instanceof WidgetRenderer2 && object.originY == x && object.originX == z)
                    ((WidgetRenderer2) object).parent = null;
                else
                    SoundResampler.removeObjectsOfType(plane, x, z, Disposable.class);
                // Removing object blocking is skipped unless each type size added to x stays below
                // sizeX and added to z stays below sizeY, which covers the footprint at either
                // orientation; otherwise the blocking stays.
                if (~type.clipType != -1 && x + type.sizeX < sizeX && type.sizeX + z < sizeY && sizeX > x + type.sizeY && type.sizeY + z < sizeY)
                    collision.removeObject(type.isSolid, !type.isDecorative, z, type.sizeY, 8192, rotation, x, type.sizeX);
            } else if (layer == 3) {
                SceneBase decoration = EntityRegistry.getGroundDecoration(plane, x, z);
                if (decoration instanceof GameViewport)
                    ((GameViewport) decoration).parentNode = null;
                else
                    ChatPlayerFlags.clearGroundDecoration(plane, x, z);
                // ~clipType == -2 is clipType 1, the same value placeLocation used when setting
                // the flag.
                if (~type.clipType == -2)
                    collision.unflagGroundDecoration((byte) 70, x, z);
            }
        }
    }

    /**
     * Reads the tile-settings stream of one square at (baseX, baseZ) as opcodes until the buffer
     * ends. Opcode 0 starts new environment settings, 1 carries a list of lights, 2 updates the
     * current environment, 128 gives five settings values and 129 gives four layers of area flags.
     * Any other opcode throws IllegalStateException. After the loop, the environment is applied to
     * the square's cells, and stale area flags are cleared if no 129 was seen.
     */
    final void decodeTileData(int baseZ, Canvas3 toolkit, PacketBuffer buffer, int[] settings, int dummy, int baseX) {
        updateCount2++;
        if (dummy >= -84)
            setPlatformDirectory(true, null, null);
        if (lowMemory)
            return;
        boolean hasAreaFlags = false;
        // settings[0] stays -1 unless opcode 128 appears, so callers can tell the values were
        // absent; settings needs at least five slots.
        if (settings != null)
            settings[0] = -1;
        EnvironmentSettings environment = null;
        // Opcodes carry no length, so each case must read exactly its own bytes or every following
        // opcode is misread.
        while (buffer.position < buffer.data.length) {
            int opcode = buffer.readUnsignedByte((byte) -92);
            if (opcode == 0) {
                // Opcode 0 replaces any environment built so far, while opcode 2 edits the current
                // one and creates a default one if none exists, so their order in the stream
                // matters.
                environment = new EnvironmentSettings(buffer);
            } else if (opcode == 1) {
                int count = buffer.readUnsignedByte((byte) -71);
                if (count > 0) {
                    for (int index = 0; index < count; index++) {
                        // Each light is decoded even when the toolkit cannot show it, and kind 31
                        // (~kind == -32) reads its extra unsigned short before the light check;
                        // skipping either read would misalign the stream.
                        SynthTone tone = new SynthTone(toolkit, buffer, 2);
                        if (~tone.kind == -32) {
                            ModelLoader4 loader = EntityBatch.spriteCache.getCachedEntry(31, buffer.readUnsignedShort((byte) -125));
                            tone.setAppearance(loader.colour, 512, loader.range, loader.flicker, loader.intensity);
                        }
                        // ~getMaxLights() < -1 is getMaxLights() > 0.
                        if (~toolkit.getMaxLights() < -1) {
                            Clip clip = tone.position;
                            // Light positions are local to the square in units of 512 per tile
                            // (shift counts mask to 9). Adding baseX * 512 makes them grid-wide,
                            // and shifting back by 9 gives the tile. Example: baseX 64 and local x
                            // 1024 give 33792, tile 66.
                            int lightX = (baseX << 16506793) + clip.getX(0);
                            int lightZ = (baseZ << -383668599) + clip.getZ((byte) -107);
                            int tileX = lightX >> 1083999945;
                            int tileZ = lightZ >> 1901287529;
                            if (tileX >= 0 && tileZ >= 0 && ~tileX > ~sizeX && tileZ < sizeY) {
                                // The light's y is set to the ground height at its tile on its own
                                // plane minus the stored y, and only lights whose tile lies inside
                                // the grid are added.
                                clip.setPosition(lightX, this.heights[tone.plane][tileX][tileZ] + -clip.getY((byte) -63), lightZ, 1);
                                FrameRenderer.addLocation(tone);
                            }
                        }
                    }
                }
            } else if (~opcode == -3) {
                if (environment == null)
                    environment = new EnvironmentSettings();
                environment.decode(-115, buffer);
            } else if (~opcode == -129) {
                // Opcode 128 (~opcode == -129) is two unsigned shorts around three signed shorts,
                // ten bytes in all, which is why the null case skips exactly 10.
                if (settings != null) {
                    settings[0] = buffer.readUnsignedShort((byte) -122);
                    settings[1] = buffer.readShort(2);
                    settings[2] = buffer.readShort(2);
                    settings[3] = buffer.readShort(2);
                    settings[4] = buffer.readUnsignedShort((byte) -119);
                } else
                    buffer.position += 10;
            } else if (opcode == 129) {
                // Opcode 129 allocates the four layer slots on first use, and each layer array is
                // sized sizeX + 1 by sizeY + 1 when first filled. Every layer then reads its own
                // mode byte.
                if (areaFlags == null)
                    areaFlags = new byte[4][][];
                hasAreaFlags = true;
                for (int layer = 0; layer < 4; layer++) {
                    byte mode = buffer.readByte(false);
                    // Mode 0 (~mode == -1) clears the 64 by 64 square, clamped to the grid, and
                    // only on a layer that already has an array.
                    if (~mode == -1 && areaFlags[layer] != null) {
                        int startX = baseX;
                        int endX = 64 + baseX;
                        int startZ = baseZ;
                        if (~startZ <= -1) {
                            if (startZ >= sizeY)
                                startZ = sizeY;
                        } else
                            startZ = 0;
                        if (startX < 0)
                            startZ = startZ + 0;
                        if (startX < 0)
                            startX = 0;
                        else if (~startX <= ~sizeX)
                            startX = sizeX;
                        int endZ = baseZ - -64;
                        if (~endX > -1)
                            endX = 0;
                        else if (sizeX <= endX)
                            endX = sizeX;
                        if (endZ < 0)
                            endZ = 0;
                        else if (endZ >= sizeY)
                            endZ = sizeY;
                        // the z index carries over from one row to the next
                        int tz = startZ;
                        for (int tx = startX; tx < endX; tx++) {
                            for (; tz < endZ; tz++)
                                areaFlags[layer][tx][tz] = 0;
                        }
                    } else if (~mode == -2) {
                        if (areaFlags[layer] == null)
                            areaFlags[layer] = new byte[1 + sizeX][1 + sizeY];
                        // Mode 1 always reads 256 bytes, one per 4 by 4 block of the 64 by 64
                        // square, with z changing fastest. Each byte is written to the block's 16
                        // tiles, skipping tiles outside the grid.
                        for (int blockX = 0; blockX < 64; blockX += 4) {
                            for (int blockZ = 0; blockZ < 64; blockZ += 4) {
                                byte value = buffer.readByte(false);
                                for (int tx = baseX + blockX; tx < 4 + (blockX - -baseX); tx++) {
                                    for (int tz = blockZ + baseZ; tz < 4 + (blockZ - -baseZ); tz++) {
                                        if (~tx <= -1 && ~sizeX < ~tx && tz >= 0 && tz < sizeY)
                                            areaFlags[layer][tx][tz] = value;
                                    }
                                }
                            }
                        }
                    } else if (~mode == -3) {
                        // Mode 2 allocates the layer and, from layer 1 up, copies the square's
                        // values from the layer below; on layer 0 it only allocates. Modes other
                        // than 0, 1 and 2 read no further bytes.
                        if (areaFlags[layer] == null)
                            areaFlags[layer] = new byte[1 + sizeX][sizeY - -1];
                        if (layer > 0) {
                            int startX = baseX;
                            int endX = baseX + 64;
                            int startZ = baseZ;
                            int endZ = 64 + baseZ;
                            if (startZ < 0)
                                startZ = 0;
                            else if (~startZ <= ~sizeY)
                                startZ = sizeY;
                            if (~startX > -1)
                                startX = 0;
                            else if (sizeX <= startX)
                                startX = sizeX;
                            if (endX < 0)
                                endX = 0;
                            else if (~endX <= ~sizeX)
                                endX = sizeX;
                            if (endZ >= 0) {
                                if (~sizeY >= ~endZ)
                                    endZ = sizeY;
                            } else
                                endZ = 0;
                            // the z index carries over from one row to the next
                            int tz = startZ;
                            for (int tx = startX; tx < endX; tx++) {
                                for (; tz < endZ; tz++)
                                    areaFlags[layer][tx][tz] = areaFlags[-1 + layer][tx][tz];
                            }
                        }
                    }
                }
            } else
                throw new IllegalStateException("");
        }
        // The environment covers the square's 8 by 8 cells of 8 tiles each. Cell indices start at
        // baseX / 8 and baseZ / 8 (shift counts mask to 3), and cells beyond sizeX / 8 or sizeY /
        // 8 are skipped. Example: baseX 64 gives cells 8 to 15.
        if (environment != null) {
            for (int tx = 0; ~tx > -9; tx++) {
                for (int tz = 0; tz < 8; tz++) {
                    int regionX = tx + (baseX >> 2065655267);
                    int regionZ = (baseZ >> 159632515) + tz;
                    if (~regionX <= -1 && ~regionX > ~(sizeX >> 657930243) && regionZ >= 0 && regionZ < sizeY >> 836158883)
                        ActorUpdater.applyEnvironment(0, regionX, environment, regionZ);
                }
            }
        }
        // If this stream had no opcode 129, existing flags on every allocated layer are zeroed at
        // indices baseX / 4 plus 0 to 15 and baseZ / 4 plus 0 to 15 (shift counts mask to 2),
        // limited to 0 to 25.
        if (!hasAreaFlags && areaFlags != null) {
            for (int layer = 0; layer < 4; layer++) {
                if (areaFlags[layer] != null) {
                    for (int tx = 0; tx < 16; tx++) {
                        for (int tz = 0; ~tz > -17; tz++) {
                            int regionX = (baseX >> -1842230558) + tx;
                            int regionZ = tz + (baseZ >> 786265794);
                            if (regionX >= 0 && regionX < 26 && ~regionZ <= -1 && ~regionZ > -27)
                                areaFlags[layer][regionX][regionZ] = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the same opcodes as decodeTileData, but for one 8 by 8 chunk taken from a source
     * square and turned by rotation into place at (baseX, baseZ) on targetPlane. Lights and area
     * flags are kept only if they fall in the chunk chosen by regionChunkX and regionChunkZ on
     * sourcePlane. The environment goes to the single 8-tile cell at the target.
     */
    final void decodeTileOverlay(int regionChunkX, int targetPlane, int[] settings, int baseZ, Canvas3 toolkit, int baseX, boolean recurseGuard, ByteStream buffer, int sourcePlane, int rotation, int regionChunkZ) {
        overlayCount++;
        if (lowMemory)
            return;
        boolean hasAreaFlags = false;
        if (settings != null)
            settings[0] = -1;
        EnvironmentSettings environment = null;
        // The low three bits of the chunk index pick one of the 8 chunks along each side of a
        // 64-tile square; for example, regionChunkX 13 gives tile offset 40.
        int chunkX = (7 & regionChunkX) * 8;
        int chunkZ = (7 & regionChunkZ) * 8;
        while (buffer.data.length > buffer.position) {
            int opcode = buffer.readUnsignedByte((byte) -99);
            if (opcode == 0) {
                environment = new EnvironmentSettings(buffer);
            } else if (~opcode == -2) {
                int count = buffer.readUnsignedByte((byte) -119);
                if (count > 0) {
                    for (int index = 0; ~count < ~index; index++) {
                        SynthTone tone = new SynthTone(toolkit, buffer, 2);
                        if (tone.kind == 31) {
                            ModelLoader4 loader = EntityBatch.spriteCache.getCachedEntry(31, buffer.readUnsignedShort((byte) -124));
                            tone.setAppearance(loader.colour, 512, loader.range, loader.flicker, loader.intensity);
                        }
                        if (toolkit.getMaxLights() > 0) {
                            Clip clip = tone.position;
                            int tileX = clip.getX(0) >> -678266775;
                            int tileZ = clip.getZ((byte) -119) >> 126779753;
                            // The filter works in source coordinates: the light must be on
                            // sourcePlane and its tile (fine position >> 9) must lie inside the
                            // chunk.
                            if (~tone.plane == ~sourcePlane && ~tileX <= ~chunkX && ~(chunkX - -8) < ~tileX && ~tileZ <= ~chunkZ && chunkZ - -8 > tileZ) {
                                // Masking the fine coordinates with 0xfff keeps the position
                                // within 4096 units, one 8-tile chunk, before rotating; the target
                                // base times 512 is added afterwards. Both rotate calls take z
                                // before x.
                                int lightX = ServerConnection.rotateCoordinate(118, clip.getZ((byte) -122) & 0xfff, rotation, clip.getX(0) & 0xfff) + (baseX << 1915951657);
                                int worldTileX = lightX >> -1999930903;
                                int lightZ = Model3.rotateCoordinate(clip.getZ((byte) -97) & 0xfff, rotation, (byte) -122, 0xfff & clip.getX(0)) + (baseZ << 2008113993);
                                int worldTileZ = lightZ >> 737267241;
                                if (worldTileX >= 0 && ~worldTileZ <= -1 && worldTileX < sizeX && sizeY > worldTileZ) {
                                    clip.setPosition(lightX, this.heights[sourcePlane][worldTileX][worldTileZ] - clip.getY((byte) -63), lightZ, 1);
                                    FrameRenderer.addLocation(tone);
                                }
                            }
                        }
                    }
                }
            } else if (~opcode == -3) {
                if (environment == null)
                    environment = new EnvironmentSettings();
                environment.decode(-95, buffer);
            } else if (opcode == 128) {
                if (settings == null) {
                    buffer.position += 10;
                } else {
                    settings[0] = buffer.readUnsignedShort((byte) -124);
                    settings[1] = buffer.readShort(2);
                    settings[2] = buffer.readShort(2);
                    settings[3] = buffer.readShort(2);
                    settings[4] = buffer.readUnsignedShort((byte) -114);
                }
            } else if (~opcode == -130) {
                if (areaFlags == null)
                    areaFlags = new byte[4][][];
                hasAreaFlags = true;
                // Each of the four layers consumes its mode byte and any payload, but only layers
                // up to sourcePlane write, and every write goes to targetPlane, so a later layer
                // overwrites an earlier one's values.
                for (int layer = 0; ~layer > -5; layer++) {
                    byte mode = buffer.readByte(false);
                    if (~mode == -1 && areaFlags[targetPlane] != null) {
                        // Mode 0 clears a 7 by 7 block starting at (baseX, baseZ), clamped to the
                        // grid.
                        if (~layer >= ~sourcePlane) {
                            int startX = baseX;
                            int endX = baseX + 7;
                            int startZ = baseZ;
                            int endZ = 7 + baseZ;
                            if (~endX <= -1) {
                                if (~sizeX >= ~endX)
                                    endX = sizeX;
                            } else
                                endX = 0;
                            if (startX < 0)
                                startX = 0;
                            else if (~sizeX >= ~startX)
                                startX = sizeX;
                            if (~startZ > -1)
                                startZ = 0;
                            else if (sizeY <= startZ)
                                startZ = sizeY;
                            if (~endZ <= -1) {
                                if (~sizeY >= ~endZ)
                                    endZ = sizeY;
                            } else
                                endZ = 0;
                            // the z index carries over from one row to the next
                            int tz = startZ;
                            for (int tx = startX; tx < endX; tx++) {
                                for (; tz < endZ; tz++)
                                    areaFlags[targetPlane][tx][tz] = 0;
                            }
                        }
                    } else if (~mode == -2) {
                        if (areaFlags[targetPlane] == null)
                            areaFlags[targetPlane] = new byte[1 + sizeX][1 + sizeY];
                        // Mode 1 reads all 256 block bytes whatever the layer, so the stream stays
                        // aligned. Only tiles inside the chosen chunk are written, after being
                        // reduced to 0 to 7 and rotated through CollisionMap.rotateTileX and
                        // rotateRow.
                        for (int blockX = 0; blockX < 64; blockX += 4) {
                            for (int blockZ = 0; blockZ < 64; blockZ += 4) {
                                byte value = buffer.readByte(false);
                                if (~layer >= ~sourcePlane) {
                                    for (int tx = blockX; tx < blockX + 4; tx++) {
                                        for (int tz = blockZ; tz < blockZ + 4; tz++) {
                                            if (~tx <= ~chunkX && chunkX - -8 > tx && ~tz <= ~chunkZ && tz < chunkZ - -8) {
                                                int x = baseX - -CollisionMap.rotateTileX(7 & tx, tz & 7, false, rotation);
                                                int z = CollisionMap.rotateRow(tx & 7, 7 & tz, false, rotation) + baseZ;
                                                if (~x <= -1 && x < sizeX && z >= 0 && ~z > ~sizeY)
                                                    areaFlags[targetPlane][x][z] = value;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else
                throw new IllegalStateException("");
        }
        // The environment is applied once, to the cell at baseX / 8, baseZ / 8.
        if (environment != null)
            ActorUpdater.applyEnvironment(0, baseX >> 456576323, environment, baseZ >> 262995907);
        if (!recurseGuard)
            decodeTileOverlay(-14, 59, null, -71, null, -45, false, null, -14, 5, -94);
        // If this stream had no opcode 129, existing flags on targetPlane are zeroed for x from
        // baseX to baseX + 6 and z from baseZ to baseZ + 6. This loop has no grid clamp, so the
        // base must leave 7 tiles of room.
        if (!hasAreaFlags && areaFlags != null && areaFlags[targetPlane] != null) {
            int endX = baseX - -7;
            int endZ = baseZ - -7;
            for (int x = baseX; x < endX; x++) {
                for (int z = baseZ; z < endZ; z++)
                    areaFlags[targetPlane][x][z] = 0;
            }
        }
    }
}
