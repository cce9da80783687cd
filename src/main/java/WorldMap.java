/**
 * Builds and draws a flat, tile-based world map from archived area data. init stores the loaders
 * and decodes every file of the "details" group into MapArea entries keyed by id, and
 * setLocalEntity picks the current area. prepare sizes the per-tile arrays and fills the palette,
 * then buildScene decodes the area file into those arrays and into per-region layer lists, smooths
 * the floor colours and queues marker sprites into renderList. setViewport maps a tile range onto
 * a screen rectangle, renderAll draws floors, walls and icons using 16.16 fixed-point steps, and
 * collectVisible gives the queued markers their screen positions. All state is static and shared
 * across these calls, and clearTileData and reset drop it.
 */
class WorldMap {

    private static AssetCache spriteLoader;
    private static ClanSettings mapContext;
    static NpcTypeLoader defLoader;
    /**
     * MapArea entries keyed by MapArea.id, filled by init and scanned in iteration order by areaAt
     * and areasAt.
     */
    private static NodeCache entityCache = new NodeCache(16);
    static VarProvider viewContext;
    static ResourceCache4 floorDefLoader;
    static MapArea area;
    static GroupCache indexArchive;
    static ResourceCache5 fontLoader;
    static float zoom;
    static float targetZoom;
    static int halfZoom;
    /**
     * One-element scratch arrays that let a tile holding a single object reuse the list-based
     * drawTile and drawOverlays; each draw call overwrites them, so their contents only hold for
     * that call.
     */
    private static byte[] singleByte = new byte[1];
    private static short[] singleShort = new short[1];
    /**
     * (int) of a value in [0, 17) gives 0..16, so offsetX lies in -8..8; offsetY likewise lies in
     * -5..5.
     */
    static int offsetX = (int) (Math.random() * 17.0) - 8;
    static int offsetY = (int) (Math.random() * 11.0) - 5;
    static ElementList markerData;
    static byte[][][] shadeMap;
    /**
     * Marker sprites appended by addMarkers and markReachable; drawList writes their screen
     * positions.
     */
    static ActorUpdater renderList = new ActorUpdater();
    static int animFrame;
    /**
     * Screen y of the bottom edge; tile rows are laid out upward from here, so row 0 is the bottom
     * row.
     */
    static int clipBottom;
    /**
     * Tile coordinate that array index 0 stands for; buildScene, setViewport and markReachable
     * subtract it, and the region code uses originX >> 6 as the first region.
     */
    static int originX;
    /**
     * Holds the top tile row of the view (from tileY1); viewMaxY holds the bottom row, so the row
     * count is viewMinY - viewMaxY.
     */
    static int viewMinY;
    static int screenX;
    /**
     * Right screen edge of the view, taken from screenX2 in setViewport.
     */
    static int zoomX;
    static int viewMinX;
    static int viewMaxX;
    static int mapHeight;
    /**
     * High byte of the smoothed RGB for each tile, with tileColorLow holding the low 16 bits; both
     * are indexed x + y * mapWidth and, after buildScene, hold the ground layer.
     */
    private static byte[] tileColor;
    /**
     * Ground-layer overlay id per tile, used as a palette index in drawTile; 0 means no overlay.
     */
    private static byte[] tileFlags;
    static int screenY;
    /**
     * Ground-layer object per tile stored as id + 1, so 0 means none; the unsigned value 65535
     * means several objects, held in tileDecorations.
     */
    private static short[] overlayIds;
    /**
     * Ground-layer floor ids read by buildTile; only needed for colour smoothing, so buildScene
     * drops it afterwards.
     */
    private static byte[] tileOverlay;
    private static byte[] overlayShapes;
    private static short[] tileColorLow;
    static int originY;
    static int mapWidth;
    /**
     * ObjectGroup entries for tiles with several ground objects, keyed by x << 16 | y in array
     * coordinates.
     */
    private static NodeCache tileDecorations;
    static int viewMaxY;
    /**
     * Colours indexed by overlay id; slot 0 is never written, so overlay 0 stays transparent.
     */
    private static int[] palette;
    /**
     * Ground-layer overlay shape byte: the low six bits pick the pattern and bits 6-7 the
     * rotation.
     */
    private static byte[] tileRotation;
    /**
     * Indexed [layer - 1][regionX][regionY] relative to the origin region; holds TileData for the
     * upper layers 1 to 3 of each 64x64 region.
     */
    private static NodeList2[][][] tileObjects;

    /**
     * Draws each object's map icon over one tile. The icon size is the texture size scaled by a
     * quarter of the tile size, e.g. a 16-pixel texture on an 8-pixel tile gives 8 * 16 >> 2 = 32
     * pixels; with hasFlagSet it instead spans the object's footprint in tiles. The icon's bottom
     * edge is aligned with the tile's bottom edge, so tall icons extend upward into tiles above.
     */
    private static final void drawOverlays(Canvas3 canvas, int x, int y, int width, int height, short[] objectIds, byte[] objectShapes) {
        if (objectIds == null) {
            return;
        }
        for (int i = 0; i < objectIds.length; i++) {
            ObjectDefinition4 definition = defLoader.loadObject(objectIds[i] & 0xffff, (byte) 119);
            int iconId = definition.mapIconId;
            if (iconId != -1) {
                RenderAttributes attributes = floorDefLoader.loadEntry(iconId, (byte) -78);
                // Rotation bits 6-7 of the shape are passed only for rotated objects, and
                // interactive only for low-priority ones; otherwise 0 and false.
                ColorTexture texture = attributes.lookupCached((byte) -127, definition.isLowPriority ? definition.interactive : false, canvas, definition.isRotated ? objectShapes[i] >> 6 & 3 : 0);
                if (texture != null) {
                    int drawWidth = width * texture.getWidth() >> 2;
                    int drawHeight = height * texture.getHeight() >> 2;
                    if (attributes.hasFlagSet) {
                        int sizeX = definition.sizeX;
                        int sizeY = definition.sizeY;
                        // Bit 6 set means an odd quarter turn, so the footprint's width and depth
                        // swap.
                        if ((objectShapes[i] >> 6 & 1) == 1) {
                            int swap = sizeX;
                            sizeX = sizeY;
                            sizeY = swap;
                        }
                        drawWidth = sizeX * width;
                        drawHeight = sizeY * height;
                    }
                    if (drawWidth != 0 && drawHeight != 0) {
                        // A non-zero attributeValue is drawn as a tint with its alpha forced to
                        // 255.
                        if (attributes.attributeValue != 0) {
                            texture.drawTinted(x, y - drawHeight + height, drawWidth, drawHeight, 0, 255 << 24 | attributes.attributeValue, 1);
                        } else {
                            texture.draw(x, y - drawHeight + height, drawWidth, drawHeight);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the first enabled area in cache order whose bounds hold the point, or null; contains
     * takes y before x.
     */
    static final MapArea areaAt(int x, int y) {
        for (MapArea entity = (MapArea) entityCache.nextNode(-9); entity != null; entity = (MapArea) entityCache.advance(0)) {
            if (entity.enabled && entity.contains(-1, y, x)) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Drops only the per-tile data; loaders, area and renderList stay, and prepare must run again
     * before buildScene or drawing.
     */
    static final void clearTileData() {
        tileOverlay = null;
        tileColor = null;
        tileColorLow = null;
        tileFlags = null;
        tileRotation = null;
        overlayIds = null;
        overlayShapes = null;
        tileDecorations = null;
        tileObjects = null;
        palette = null;
    }

    /**
     * Must run before the other methods, since they read the loaders stored here. The area cache
     * is cleared before refilling, so areas from an earlier init do not survive; when the
     * "details" group lists no files the cache stays empty.
     */
    static final void init(GroupCache archive,
            ClanSettings settings, AssetCache assets, NpcTypeLoader definitions, ResourceCache5 fonts, ResourceCache4 floorDefinitions, VarProvider context) {
        indexArchive = archive;
        mapContext = settings;
        spriteLoader = assets;
        defLoader = definitions;
        fontLoader = fonts;
        floorDefLoader = floorDefinitions;
        viewContext = context;
        entityCache.clear(-1);
        int groupId = indexArchive.getGroupId("details", (byte) -108);
        int[] fileIds = indexArchive.getFileIndices((byte) 99, groupId);
        if (!(fileIds == null)) {
            for (int i = 0; i < fileIds.length; i++) {
                MapArea entity = ModelDecoder.decodeModel(indexArchive, (byte) -38, fileIds[i], groupId);
                entityCache.put(entity.id, -126, entity);
            }
        }
        MapState.refresh(false, 114, true);
    }

    /**
     * Like areaAt, but collects every match; the list is empty when there is none.
     */
    static final NodeList areasAt(int x, int y) {
        // Uses the same iteration and test as areaAt, so the first element, if any, is what areaAt
        // returns.
        NodeList result = new NodeList();
        for (MapArea entity = (MapArea) entityCache.nextNode(-8); entity != null; entity = (MapArea) entityCache.advance(0)) {
            if (entity.enabled && entity.contains(-1, y, x)) {
                result.addLast(-82, entity);
            }
        }
        return result;
    }

    /**
     * Steps are pixels per tile in 16.16 fixed point: a 512-pixel-wide view over 64 columns gives
     * (512 << 16) / 64 = 8 << 16, i.e. 8 pixels per tile. A view with zero columns or rows makes
     * the integer division throw ArithmeticException.
     */
    static final ActorUpdater collectVisible(Canvas3 canvas) {
        int columns = viewMaxX - viewMinX;
        int rows = viewMinY - viewMaxY;
        int stepX = (zoomX - screenX << 16) / columns;
        int stepY = (clipBottom - screenY << 16) / rows;
        return drawList(canvas, stepX, stepY, 0, 0);
    }

    /**
     * Needs area set and arrays from allocateTiles. The header is two count-prefixed byte
     * tables of area ids that compact tiles index into.
     */
    static final void buildScene(Canvas3 canvas, int hueOffset, int lightnessOffset) {
        // Reads the current area's file from the "area" group; area must be non-null.
        ByteStream buffer = (new ByteStream(indexArchive.getFile(area.fileName, "area", -83)));
        // Compact tiles store a 6-bit index into one of these two tables instead of the full id.
        int numTerrainAreas = buffer.readUnsignedByte((byte) -94);
        int[] terrainAreaId = new int[numTerrainAreas];
        for (int i = 0; i < numTerrainAreas; i++) {
            terrainAreaId[i] = buffer.readUnsignedByte((byte) -112);
        }
        int numOverlayAreas = buffer.readUnsignedByte((byte) -72);
        int[] overlayAreaId = new int[numOverlayAreas];
        for (int i = 0; i < numOverlayAreas; i++) {
            overlayAreaId[i] = buffer.readUnsignedByte((byte) -77);
        }
        // Blocks run until the data ends; each is a type byte, then region coordinates, then one
        // buildTile record per tile with x as the outer loop, so tile records must appear in that
        // order.
        while (buffer.position < buffer.data.length) {
            int blockType = buffer.readUnsignedByte((byte) -119);
            if (blockType == 0) {
                // A whole 64x64 region
                int regionX = buffer.readUnsignedByte((byte) -111);
                int regionY = buffer.readUnsignedByte((byte) -113);
                for (int x = 0; x < 64; x++) {
                    for (int y = 0; y < 64; y++) {
                        // Region coordinates become array coordinates, e.g. regionX 50 with
                        // originX 3136 gives 50 * 64 + x - 3136 = 64 + x.
                        buildTile(canvas, buffer, regionX, regionY, regionX * 64 + x - originX, regionY * 64 + y - originY, terrainAreaId, overlayAreaId);
                    }
                }
            } else {
                // A single 8x8 chunk of a region
                int regionX = buffer.readUnsignedByte((byte) -77);
                int regionY = buffer.readUnsignedByte((byte) -65);
                int chunkX = buffer.readUnsignedByte((byte) -126);
                int chunkY = buffer.readUnsignedByte((byte) -65);
                for (int x = 0; x < 8; x++) {
                    for (int y = 0; y < 8; y++) {
                        // A chunk covers 8x8 tiles at offset chunkX * 8, chunkY * 8 inside its
                        // region.
                        buildTile(canvas, buffer, regionX, regionY, regionX * 64 + chunkX * 8 + x - originX, regionY * 64 + chunkY * 8 + y - originY, terrainAreaId, overlayAreaId);
                    }
                }
            }
        }
        buffer = null;
        // Colour arrays are shared by every smoothTiles call below; each call overwrites the tiles
        // it reaches, so results are read back straight after each call.
        tileColor = new byte[mapWidth * mapHeight];
        tileColorLow = new short[mapWidth * mapHeight];
        for (int layer = 0; layer < 3; layer++) {
            // Each upper layer's floor ids are spread into a full-map scratch array so the
            // smoothing window can see neighbours across region borders.
            byte[] layerFloors = new byte[mapWidth * mapHeight];
            for (int regionX = 0; regionX < tileObjects[layer].length; regionX++) {
                for (int regionY = 0; regionY < (tileObjects[layer])[0].length; regionY++) {
                    NodeList2 parts = tileObjects[layer][regionX][regionY];
                    if (parts != null) {
                        for (TileData landscapePartInstance = (TileData) parts.takeLast((byte) -112);
                                 landscapePartInstance != null;
                                 landscapePartInstance = (TileData) parts.nextNode((byte) -76)) {
                            layerFloors[regionX * 64 + landscapePartInstance.faceA + (regionY * 64 + landscapePartInstance.faceB) * mapWidth] = (byte) landscapePartInstance.faceIndex;
                        }
                    }
                }
            }
            smoothTiles(layerFloors, tileColor, tileColorLow, hueOffset, lightnessOffset);
            for (int regionX = 0; regionX < tileObjects[layer].length; regionX++) {
                for (int regionY = 0; regionY < tileObjects[layer][0].length; regionY++) {
                    NodeList2 parts = tileObjects[layer][regionX][regionY];
                    if (parts != null) {
                        for (TileData landscapePartInstance = (TileData) (parts.takeLast((byte) -112));
                             landscapePartInstance != null;
                             landscapePartInstance = (TileData) parts.nextNode((byte) -38)) {
                            int index = regionX * 64 + landscapePartInstance.faceA + (regionY * 64 + landscapePartInstance.faceB) * mapWidth;
                            // faceIndex changes meaning here, from floor id to packed RGB with
                            // alpha 255, or 0 for no floor; drawTiles reads it as a colour
                            // afterwards.
                            landscapePartInstance.faceIndex = (tileColor[index] & 0xff) << 16
                                    | tileColorLow[index] & 0xffff;
                            if (landscapePartInstance.faceIndex != 0) {
                                landscapePartInstance.faceIndex |= 255 << 24;
                            }
                        }
                    }
                }
            }
        }
        // The ground layer is smoothed last so tileColor and tileColorLow end up holding its
        // colours for drawTiles.
        smoothTiles(tileOverlay, tileColor, tileColorLow, hueOffset, lightnessOffset);
        tileOverlay = null;
        // Markers are queued only after all tile data is decoded, since addMarkers reads
        // overlayIds, tileDecorations and tileObjects.
        addMarkers();
    }

    /**
     * Tile bounds become array coordinates. tileY1 is the top row and tileY2 the bottom row, since
     * the row count is viewMinY - viewMaxY; screenX2 and screenY2 are the right and bottom pixel
     * edges.
     */
    static final void setViewport(int tileX1, int tileY1, int tileX2, int tileY2, int screenX1, int screenY1, int screenX2, int screenY2) {
        viewMinX = tileX1 - originX;
        viewMinY = tileY1 - originY;
        viewMaxX = tileX2 - originX;
        viewMaxY = tileY2 - originY;
        screenX = screenX1;
        screenY = screenY1;
        zoomX = screenX2;
        clipBottom = screenY2;
    }

    /**
     * Stores the marker's screen x in tileWidth and its screen y in visibleCount, y counted up
     * from clipBottom. For example, stepX 8 << 16 and a marker 10 columns right of viewMinX gives
     * screenX + 80.
     */
    private static final void positionSprite(Canvas3 canvas, TileCache marker, int stepX, int stepY, int offsetX, int offsetY) {
        marker.tileWidth = screenX + (offsetX + stepX * (marker.tileX - viewMinX) >> 16);
        marker.visibleCount = clipBottom - (offsetY + stepY * (marker.tileY - viewMaxY) >> 16);
    }

    // Averages floor colours over an 11x11 tile window using running sums.
    private static final void smoothTiles(byte[] floorIds, byte[] colorHigh, short[] colorLow, int hueOffset, int lightnessOffset) {
        // Per-row sums of the columns currently in the horizontal window x - 5 .. x + 5, updated
        // by adding column x + 5 and removing column x - 5; starting x at -5 prefills the window
        // so it is full when x reaches 0.
        int[] hueSums = new int[mapHeight];
        int[] saturationSums = new int[mapHeight];
        int[] lightnessSums = new int[mapHeight];
        int[] chromaSums = new int[mapHeight];
        int[] countSums = new int[mapHeight];
        for (int x = -5; x < mapWidth; x++) {
            int addX = x + 5;
            int removeX = x - 5;
            for (int y = 0; y < mapHeight; y++) {
                if (addX < mapWidth) {
                    int floorId = floorIds[addX + y * mapWidth] & 0xff;
                    if (floorId > 0) {
                        // Floor ids are 1-based, 0 meaning no floor, hence the - 1 on lookup.
                        HslColor color = spriteLoader.loadEntry(floorId - 1, 1);
                        hueSums[y] += color.hue;
                        saturationSums[y] += color.saturation;
                        lightnessSums[y] += color.lightness;
                        chromaSums[y] += color.chroma;
                        countSums[y]++;
                    }
                }
                if (removeX >= 0) {
                    int floorId = floorIds[removeX + y * mapWidth] & 0xff;
                    if (floorId > 0) {
                        HslColor color = spriteLoader.loadEntry(floorId - 1, 1);
                        hueSums[y] -= color.hue;
                        saturationSums[y] -= color.saturation;
                        lightnessSums[y] -= color.lightness;
                        chromaSums[y] -= color.chroma;
                        countSums[y]--;
                    }
                }
            }
            if (x >= 0) {
                int hue = 0;
                int saturation = 0;
                int lightness = 0;
                int chroma = 0;
                int count = 0;
                // A second running sum over rows y - 5 .. y + 5 turns the column sums into a full
                // 11x11 box total; edge tiles simply average over fewer tiles.
                for (int y = -5; y < mapHeight; y++) {
                    int addY = y + 5;
                    if (addY < mapHeight) {
                        hue += hueSums[addY];
                        saturation += saturationSums[addY];
                        lightness += lightnessSums[addY];
                        chroma += chromaSums[addY];
                        count += countSums[addY];
                    }
                    int removeY = y - 5;
                    if (removeY >= 0) {
                        hue -= hueSums[removeY];
                        saturation -= saturationSums[removeY];
                        lightness -= lightnessSums[removeY];
                        chroma -= chromaSums[removeY];
                        count -= countSums[removeY];
                    }
                    // Tiles whose window has no floors are left unwritten, and a tile with no
                    // floor of its own gets colour 0 even when its neighbours have floors.
                    if (y >= 0 && count > 0) {
                        if ((floorIds[x + y * mapWidth] & 0xff) == 0) {
                            int index = x + y * mapWidth;
                            colorHigh[index] = (byte) 0;
                            colorLow[index] = (short) 0;
                        } else {
                            // Hue total is scaled by 256 and divided by the chroma total, while
                            // saturation and lightness are plain means over count.
                            int hsl = chroma == 0 ? 0 : HslMath.computeShade(hue * 256 / chroma, (byte) 38, saturation / count, lightness / count);
                            // Packed HSL keeps hue in bits 10-15, saturation in bits 7-9 and
                            // lightness in bits 0-6. E.g. hsl 0x1234 with lightnessOffset 20 gives
                            // highBits 0x1000, midBits 0x200 and light 52 + 20 = 72; lightness is
                            // clamped to 0..127 and hue carry past bit 15 is dropped.
                            int highBits = hsl + hueOffset & 0xfc00;
                            int midBits = hsl & 0x380;
                            int light = (hsl & 0x7f) + lightnessOffset;
                            if (light < 0) {
                                light = 0;
                            } else if (light > 127) {
                                light = 127;
                            }
                            int rgb = MapSceneLoader.indexTable[PingWorker.packHsl(127, TriangleRasterizer.adjustShade(96, light | highBits | midBits, -120)) & 0xffff];
                            int index = x + y * mapWidth;
                            // The RGB is split over the byte and short arrays, mirroring how
                            // drawTiles reassembles it.
                            colorHigh[index] = (byte) (rgb >> 16 & 0xff);
                            colorLow[index] = (short) (rgb & 0xffff);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws in three passes: ground tiles with fill, then ground icons with a 16-tile margin so
     * icons overhanging from off-screen tiles still show, then the upper layers region by region.
     * Later passes paint over earlier ones, so the order sets what appears on top.
     */
    private static final void drawTiles(Canvas3 canvas, int stepX, int stepY, int offsetX, int offsetY) {
        int columns = viewMaxX - viewMinX;
        int rows = viewMinY - viewMaxY;
        // One extra column and row covers the partly visible tile at the far edges, but only while
        // that tile is inside the map.
        if (viewMaxX < mapWidth) {
            columns++;
        }
        if (viewMinY < mapHeight) {
            rows++;
        }
        // Tiles
        for (int column = 0; column < columns; column++) {
            // Left edge and width come from consecutive fixed-point boundaries, so neighbouring
            // tiles abut with no gaps. At stepX 0x8000 (half a pixel) column 0 spans 0 to 0 and is
            // skipped, while column 1 spans 0 to 1.
            int left = (offsetX + stepX * column >> 16) + screenX;
            int width = (offsetX + stepX * (column + 1) >> 16) + screenX - left;
            if (width > 0) {
                int tileX = viewMinX + column;
                if (tileX >= 0 && tileX < mapWidth) {
                    for (int row = 0; row < rows; row++) {
                        // Rows grow upward: the top is the boundary of row + 1, the bottom that of
                        // row, both subtracted from clipBottom.
                        int top = clipBottom - (offsetY + stepY * (row + 1) >> 16);
                        int height = clipBottom - (offsetY + stepY * row >> 16) - top;
                        if (height > 0) {
                            int tileY = row + viewMaxY;
                            int index = tileX + tileY * mapWidth;
                            int color = 0;
                            int overlay = 0;
                            int objectId = 0;
                            if (tileY >= 0 && tileY < mapHeight) {
                                color = (tileColor[index] & 0xff) << 16 | tileColorLow[index] & 0xffff;
                                if (color != 0) {
                                    color |= 255 << 24;
                                }
                                overlay = tileFlags[index] & 0xff;
                                objectId = overlayIds[index] & 0xffff;
                            }
                            // Empty tiles get the area's colour if set, otherwise a checkerboard
                            // of 4x4-tile blocks chosen by bit 2 of the column and row sums; a
                            // zero colour becomes -16777216, i.e. 0xff000000, opaque black.
                            if (color == 0 && overlay == 0 && objectId == 0) {
                                int background;
                                if (area.backgroundColor != -1) {
                                    background = 255 << 24 | area.backgroundColor;
                                } else if ((column + viewMinX & 4) != (row + viewMinY & 4)) {
                                    background = -11840664;
                                } else {
                                    background = palette[mapContext.backgroundIndex + 1];
                                }
                                if (background == 0) {
                                    background = -16777216;
                                }
                                canvas.fillRectBlend(left, top, width, height, background, 0);
                            } else if (objectId > 0) {
                                // For a multi-object tile with no cached group, nothing at all is
                                // drawn for that tile in this pass.
                                if (objectId == 65535) {
                                    ObjectGroup group = (ObjectGroup) tileDecorations.findByKey(79, tileX << 16 | tileY);
                                    if (group != null) {
                                        drawTile(canvas, left, top, width, height, color, overlay, tileRotation[index], group.objectIds, group.objectShapes, true);
                                    }
                                } else {
                                    // Ground-layer ids are stored as id + 1, so 1 is taken off
                                    // before lookup.
                                    singleShort[0] = (short) (objectId - 1);
                                    singleByte[0] = overlayShapes[index];
                                    drawTile(canvas, left, top, width, height, color, overlay, tileRotation[index], singleShort, singleByte, true);
                                }
                            } else {
                                drawTile(canvas, left, top, width, height, color, overlay, tileRotation[index], null, null, true);
                            }
                        }
                    }
                } else {
                    // Columns left or right of the map are filled entirely with background, row by
                    // row.
                    for (int row = 0; row < rows; row++) {
                        int top = clipBottom - (offsetY + stepY * (row + 1) >> 16);
                        int height = clipBottom - (offsetY + stepY * row >> 16) - top;
                        int background;
                        if (area.backgroundColor != -1) {
                            background = 255 << 24 | area.backgroundColor;
                        } else if ((column + viewMinX & 4) != (row + viewMinY & 4)) {
                            background = -11840664;
                        } else {
                            background = palette[mapContext.backgroundIndex + 1];
                        }
                        if (background == 0) {
                            background = -16777216;
                        }
                        canvas.fillRectBlend(left, top, width, height, background, 0);
                    }
                }
            }
        }

        // The 16-tile margin lets large icons anchored outside the view still draw their visible
        // part.
        for (int column = -16; column < columns + 16; column++) {
            int left = (offsetX + stepX * column >> 16) + screenX;
            int width = (offsetX + stepX * (column + 1) >> 16) + screenX - left;
            if (width > 0) {
                int tileX = column + viewMinX;
                if (tileX >= 0 && tileX < mapWidth) {
                    for (int row = -16; row < rows + 16; row++) {
                        int top = clipBottom - (offsetY + stepY * (row + 1) >> 16);
                        int height = clipBottom - (offsetY + stepY * row >> 16) - top;
                        if (height > 0) {
                            int tileY = row + viewMaxY;
                            if (tileY >= 0 && tileY < mapHeight) {
                                int objectId = overlayIds[tileX + tileY * mapWidth] & 0xffff;
                                if (objectId > 0) {
                                    if (objectId == 65535) {
                                        ObjectGroup group = (ObjectGroup) tileDecorations.findByKey(121, tileX << 16 | tileY);
                                        if (group != null) {
                                            drawOverlays(canvas, left, top, width, height, group.objectIds, group.objectShapes);
                                        }
                                    } else {
                                        singleShort[0] = (short) (objectId - 1);
                                        singleByte[0] = overlayShapes[tileX + tileY * mapWidth];
                                        drawOverlays(canvas, left, top, width, height, singleShort, singleByte);
                                    }
                                } else {
                                    drawOverlays(canvas, left, top, width, height, null, null);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Converts the view to a 64-tile region range, clamped to the tileObjects bounds; viewMaxY
        // is the lower row, so it gives the start.
        int startRegionX = viewMinX >> 6;
        int startRegionY = viewMaxY >> 6;
        if (startRegionX < 0) {
            startRegionX = 0;
        }
        if (startRegionY < 0) {
            startRegionY = 0;
        }
        int endRegionX = viewMaxX >> 6;
        int endRegionY = viewMinY >> 6;
        if (endRegionX >= tileObjects[0].length) {
            endRegionX = (tileObjects[0]).length - 1;
        }
        if (endRegionY >= (tileObjects[0])[0].length) {
            endRegionY = (tileObjects[0])[0].length - 1;
        }
        // Within each layer all floors are drawn before its icons, so a layer's icons sit above
        // its own floors but below the next layer's floors.
        for (int layer = 0; layer < 3; layer++) {
            for (int regionX = startRegionX; regionX <= endRegionX; regionX++) {
                for (int regionY = startRegionY; regionY <= endRegionY; regionY++) {
                    NodeList2 parts = tileObjects[layer][regionX][regionY];
                    if (parts != null) {
                        // Converts the region index back to a tile position and, with faceA, to
                        // array coordinates: regionX 1 with originX 3136 gives (1 + 49) * 64 + 5 -
                        // 3136 = 69 for faceA 5.
                        int baseX = (regionX + (originX >> 6)) * 64;
                        int baseY = (regionY + (originY >> 6)) * 64;
                        for (TileData landscapePartInstance = (TileData) (parts.takeLast((byte) -112));
                                 landscapePartInstance != null;
                                 landscapePartInstance = (TileData) parts.nextNode((byte) -78)) {
                            int column = baseX + landscapePartInstance.faceA - originX - viewMinX;
                            int row = baseY + landscapePartInstance.faceB - originY - viewMaxY;
                            int left = (offsetX + stepX * column >> 16) + screenX;
                            int right = (offsetX + stepX * (column + 1) >> 16) + screenX;
                            int top = clipBottom - (offsetY + stepY * (row + 1) >> 16);
                            int height = clipBottom - (offsetY + stepY * row >> 16) - top;
                            // fill is false here, so colour 0 and transparent overlays are skipped
                            // and the layer below shows through.
                            drawTile(canvas, left, top, right - left, height, landscapePartInstance.faceIndex, landscapePartInstance.faceC & 0xff, landscapePartInstance.faceD, landscapePartInstance.faceShorts, landscapePartInstance.faceBytes, false);
                        }
                    }
                }
            }
            for (int regionX = startRegionX; regionX <= endRegionX; regionX++) {
                for (int regionY = startRegionY; regionY <= endRegionY; regionY++) {
                    NodeList2 parts = tileObjects[layer][regionX][regionY];
                    if (parts != null) {
                        int baseX = (regionX + (originX >> 6)) * 64;
                        int baseY = (regionY + (originY >> 6)) * 64;
                        for (TileData landscapePartInstance = (TileData) (parts.takeLast((byte) -112));
                             landscapePartInstance != null; landscapePartInstance = (TileData) parts.nextNode((byte) -35)) {
                            int column = baseX + landscapePartInstance.faceA - originX - viewMinX;
                            int row = baseY + landscapePartInstance.faceB - originY - viewMaxY;
                            int left = (offsetX + stepX * column >> 16) + screenX;
                            int right = (offsetX + stepX * (column + 1) >> 16) + screenX;
                            int top = clipBottom - (offsetY + stepY * (row + 1) >> 16);
                            int height = clipBottom - (offsetY + stepY * row >> 16) - top;
                            drawOverlays(canvas, left, top, right - left, height, landscapePartInstance.faceShorts, landscapePartInstance.faceBytes);
                        }
                    }
                }
            }
        }
    }

    /**
     * Queues one marker per object whose definition, or its resolved variant when modelIds is set,
     * has an impostorId other than -1. Marker positions are array coordinates. This method only
     * appends to renderList and never clears it.
     */
    private static final void addMarkers() {
        for (int x = 0; x < mapWidth; x++) {
            for (int y = 0; y < mapHeight; y++) {
                int objectId = overlayIds[x + y * mapWidth] & 0xffff;
                if (objectId != 0) {
                    if (objectId == 65535) {
                        ObjectGroup group = (ObjectGroup) tileDecorations.findByKey(30, x << 16 | y);
                        if (group != null) {
                            for (int i = 0; i < group.objectIds.length; i++) {
                                // Group ids are stored raw, unlike single ground ids, so no - 1 is
                                // needed here.
                                ObjectDefinition4 definition = defLoader.loadObject(group.objectIds[i] & 0xffff, (byte) 86);
                                int spriteId = definition.impostorId;
                                if (definition.modelIds != null) {
                                    // The variant resolved through viewContext, when present,
                                    // supplies the sprite instead of the base definition.
                                    ObjectDefinition4 variant = definition.resolveVariant(-1, viewContext);
                                    if (variant != null) {
                                        spriteId = variant.impostorId;
                                    }
                                }
                                if (spriteId != -1) {
                                    TileCache marker = new TileCache(spriteId);
                                    marker.tileX = x;
                                    marker.tileY = y;
                                    renderList.add(marker, 31316);
                                }
                            }
                        }
                    } else {
                        // A single ground object is stored as id + 1.
                        ObjectDefinition4 definition = defLoader.loadObject(objectId - 1, (byte) 99);
                        int spriteId = definition.impostorId;
                        if (definition.modelIds != null) {
                            ObjectDefinition4 variant = definition.resolveVariant(-1, viewContext);
                            if (variant != null) {
                                spriteId = variant.impostorId;
                            }
                        }
                        if (spriteId != -1) {
                            TileCache marker = new TileCache(spriteId);
                            marker.tileX = x;
                            marker.tileY = y;
                            renderList.add(marker, 31316);
                        }
                    }
                }
            }
        }
        for (int layer = 0; layer < 3; layer++) {
            // Every layer shares the region dimensions set in allocateTiles, so layer 0's sizes
            // bound all three.
            for (int regionX = 0; regionX < tileObjects[0].length; regionX++) {
                for (int regionY = 0; regionY < (tileObjects[0])[0].length; regionY++) {
                    NodeList2 parts = tileObjects[layer][regionX][regionY];
                    if (parts != null) {
                        for (TileData landscapePartInstance = (TileData)(parts.takeLast((byte) -112));
                             landscapePartInstance != null;
                             landscapePartInstance = ((TileData) parts.nextNode((byte) -95))) {
                            if (landscapePartInstance.faceShorts != null) {
                                for (int i = 0; i < landscapePartInstance.faceShorts.length; i++) {
                                    ObjectDefinition4 definition = defLoader.loadObject(landscapePartInstance.faceShorts[i] & 0xffff, (byte) 87);
                                    int spriteId = definition.impostorId;
                                    if (definition.modelIds != null) {
                                        ObjectDefinition4 variant = definition.resolveVariant(-1, viewContext);
                                        if (variant != null) {
                                            spriteId = variant.impostorId;
                                        }
                                    }
                                    if (spriteId != -1) {
                                        TileCache marker = new TileCache(spriteId);
                                        // Same region-to-array conversion as in drawTiles.
                                        marker.tileX = (regionX + (originX >> 6)) * 64 + landscapePartInstance.faceA - originX;
                                        marker.tileY = (regionY + (originY >> 6)) * 64 + landscapePartInstance.faceB - originY;
                                        renderList.add(marker, 31316);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Gives palette entry id + 1. Priority is altColour when non-negative, then the average colour
     * of a texture not marked hidden, then colour; a missing definition or colour -1 yields 0,
     * i.e. transparent. Hue and lightness offsets apply to altColour and colour but not to texture
     * colours.
     */
    private static final int computeMinimapColor(Callback2 textures, int id, int hueOffset, int lightnessOffset) {
        SpriteDefinition definition = mapContext.getDefinition(4, id);
        if (definition == null) {
            return 0;
        }
        int textureId = definition.texture;
        // A hidden texture is treated as absent so the plain colour is used instead.
        if (textureId >= 0 && textures.getDefinition(-108, textureId).hidden) {
            textureId = -1;
        }
        int result;
        if (definition.altColour >= 0) {
            int hsl = definition.altColour;
            int light = (hsl & 0x7f) + lightnessOffset;
            if (light < 0) {
                light = 0;
            } else if (light > 127) {
                light = 127;
            }
            int highBits = hsl + hueOffset & 0xfc00;
            int midBits = hsl & 0x380;
            result = MapSceneLoader.indexTable[PingWorker.packHsl(127, TriangleRasterizer.adjustShade(96, light | highBits | midBits, -120)) & 0xffff] | 255 << 24;
        } else if (textureId >= 0) {
            result = (255 << 24
                    | MapSceneLoader.indexTable[(PingWorker.packHsl
                                      (127, (TriangleRasterizer.adjustShade
                                             (96,
                                              (textures.getDefinition(-128, textureId).averageColor), -120))))
                                             & 0xffff]);
        } else if (definition.colour == -1) {
            result = 0;
        } else {
            int hsl = definition.colour;
            int light = (hsl & 0x7f) + lightnessOffset;
            if (light < 0) {
                light = 0;
            } else if (light > 127) {
                light = 127;
            }
            int highBits = hsl + hueOffset & 0xfc00;
            int midBits = hsl & 0x380;
            result = MapSceneLoader.indexTable[PingWorker.packHsl(127, TriangleRasterizer.adjustShade(96, light | highBits | midBits, -120)) & 0xffff] | 255 << 24;
        }
        return result;
    }

    /**
     * Nulls every static including entityCache, renderList and the scratch arrays, and nothing is
     * reallocated here, so these need new values before the map is used again.
     */
    public static void reset() {
        mapContext = null;
        spriteLoader = null;
        defLoader = null;
        fontLoader = null;
        floorDefLoader = null;
        viewContext = null;
        area = null;
        indexArchive = null;
        entityCache = null;
        shadeMap = null;
        singleShort = null;
        singleByte = null;
        markerData = null;
        renderList = null;
        palette = null;
        tileOverlay = null;
        tileColor = null;
        tileColorLow = null;
        tileFlags = null;
        tileRotation = null;
        overlayIds = null;
        overlayShapes = null;
        tileDecorations = null;
        tileObjects = null;
    }

    /**
     * Each packed position is split into bits 14-27, bits 28-29 and bits 0-13; e.g. (1 << 28) |
     * (3200 << 14) | 3300 gives 3200, 1 and 3300. Only positions that worldToMap accepts get a
     * marker, placed at its output minus the origin.
     */
    static final void markReachable() {
        int[] position = new int[3];
        for (int i = 0; i < markerData.count; i++) {
            if (area.worldToMap(markerData.positions[i] >> 14 & 0x3fff, 0, markerData.positions[i] >> 28 & 0x3, markerData.positions[i] & 0x3fff, position)) {
                TileCache marker = new TileCache(markerData.elementIds[i]);
                marker.tileX = position[1] - originX;
                marker.tileY = position[2] - originY;
                renderList.add(marker, 31316);
            }
        }
    }

    /**
     * Flags bit 0 clear marks a compact one-layer tile: bit 1 chooses the overlay table over the
     * terrain table and bits 2-7 give the index, e.g. 0x14 reads terrainAreaIds[5]. Bit 0 set
     * marks a full tile: bits 1-2 give layers minus one, bit 3 adds overlay id and shape bytes,
     * and bit 4 adds an object count per layer. For example, 0x19 is one layer with overlay and
     * objects.
     */
    private static final void buildTile(Canvas3 canvas, ByteStream buffer, int regionX, int regionY, int x, int y, int[] terrainAreaIds, int[] overlayAreaIds) {
        int flags = buffer.readUnsignedByte((byte) -75);
        if ((flags & 0x1) == 0) {
            boolean isTerrain = (flags & 0x2) == 0;
            int areaIndex = flags >> 2 & 0x3f;
            // Index 62 means no data, so the tile keeps whatever the arrays already hold, zeros
            // after allocation.
            if (areaIndex == 62) {
                return;
            }

            int value;
            // Index 63 means the id follows as its own byte instead of coming from a table.
            if (areaIndex == 63) {
                value = buffer.readUnsignedByte((byte) -77);
            } else if (isTerrain) {
                value = terrainAreaIds[areaIndex];
            } else {
                value = overlayAreaIds[areaIndex];
            }
            if (isTerrain) {
                // A terrain tile sets the floor and clears any overlay.
                tileOverlay[x + y * mapWidth] = (byte) value;
                tileFlags[x + y * mapWidth] = 0;
                return;
            } else {
                tileFlags[x + y * mapWidth] = (byte) value;
                tileRotation[x + y * mapWidth] = 0;
                // An overlay tile clears the shape and then reads its floor id from the next byte.
                tileOverlay[x + y * mapWidth] = buffer.readByte(false);
                return;
            }
        }

        int layers = ((flags >> 1 & 0x3) + 1);
        boolean hasOverlay = (flags & 0x8) != 0;
        boolean hasObjects = (flags & 0x10) != 0;
        for (int layer = 0; layer < layers; layer++) {
            int floorId = buffer.readUnsignedByte((byte) -76);
            int overlayId = 0;
            int shape = 0;
            if (hasOverlay) {
                overlayId = buffer.readUnsignedByte((byte) -92);
                shape = buffer.readUnsignedByte((byte) -96);
            }
            int objectCount = 0;
            if (hasObjects) {
                objectCount = buffer.readUnsignedByte((byte) -94);
            }
            if (layer == 0) {
                tileOverlay[x + y * mapWidth] = (byte) floorId;
                tileFlags[x + y * mapWidth] = (byte) overlayId;
                tileRotation[x + y * mapWidth] = (byte) shape;
                // A single object is stored inline as id + 1 so 0 can mean none; several objects
                // set the marker -1, read as 65535 unsigned, and go into tileDecorations with raw
                // ids.
                if (objectCount == 1) {
                    overlayIds[x + y * mapWidth] = (short) (buffer.readUnsignedShort((byte) -116) + 1);
                    overlayShapes[x + y * mapWidth] = buffer.readByte(false);
                } else if (objectCount > 1) {
                    // Several objects on one tile are kept in the decoration cache
                    overlayIds[x + y * mapWidth] = -1;
                    short[] ids = new short[objectCount];
                    byte[] shapes = new byte[objectCount];
                    for (int i = 0; i < objectCount; i++) {
                        ids[i] = (short) buffer.readUnsignedShort((byte) -116);
                        shapes[i] = buffer.readByte(false);
                    }
                    tileDecorations.put(x << 16 | y, -10, new ObjectGroup(ids, shapes));
                }
            } else {
                short[] ids = null;
                byte[] shapes = null;
                if (objectCount > 0) {
                    ids = new short[objectCount];
                    shapes = new byte[objectCount];
                    for (int i = 0; i < objectCount; i++) {
                        ids[i] = (short) buffer.readUnsignedShort((byte) -119);
                        shapes[i] = buffer.readByte(false);
                    }
                }
                // Upper layers go into the list for their region, created on first use, with the
                // low six bits of the array coordinates as the position inside the region.
                if (tileObjects[layer - 1][regionX - (originX >> 6)][regionY - (originY >> 6)] == null) {
                    tileObjects[layer - 1][regionX - (originX >> 6)][regionY - (originY >> 6)] = new NodeList2();
                }
                TileData landscapePartInstance = new TileData(x & 0x3f, y & 0x3f, floorId, overlayId, shape, ids, shapes);
                tileObjects[layer - 1][regionX - (originX >> 6)][regionY - (originY >> 6)].insertNode(4, landscapePartInstance);
            }
        }
    }

    /**
     * Returns null when no area has this id.
     */
    static final MapArea areaForId(int id) {
        return (MapArea) entityCache.findByKey(55, id);
    }

    /**
     * Uses the same fixed-point steps as collectVisible, so markers line up with the tiles drawn
     * here.
     */
    static final void renderAll(Canvas3 canvas) {
        int columns = viewMaxX - viewMinX;
        int rows = viewMinY - viewMaxY;
        int stepX = (zoomX - screenX << 16) / columns;
        int stepY = (clipBottom - screenY << 16) / rows;
        drawTiles(canvas, stepX, stepY, 0, 0);
    }

    /**
     * With fill true every tile is painted even when transparent; with fill false, colour 0 and
     * overlay 0 leave the area untouched. A non-zero pattern in the low six bits of shape draws
     * the overlay colour over the floor colour, rotated by bits 6-7, but only on tiles larger than
     * one pixel. Afterwards, wall types 0, 2, 3 and 9 are drawn as lines for objects without a map
     * icon.
     */
    private static final void drawTile(Canvas3 canvas, int x, int y, int width, int height,
                                       int color, int overlay, int shape, short[] objectIds, byte[] objectShapes, boolean fill) {
        if (fill || color != 0 || overlay > 0) {
            if (overlay == 0) {
                canvas.fillRectBlend(x, y, width, height, color, 0);
            } else {
                int pattern = shape & 0x3f;
                if (pattern != 0 && width > 1 && height > 1) {
                    int blend = fill ? 0 : 1;
                    ByteTextureFactory.drawPattern(palette[overlay], pattern, color, height, animFrame, blend, (byte) -50,
                                               y, canvas, width, shape >> 6 & 0x3, x, shadeMap);
                } else {
                    int overlayColor = palette[overlay];
                    if (fill || overlayColor != 0) {
                        canvas.fillRectBlend(x, y, width, height, overlayColor, 0);
                    }
                }
            }
        }
        if (objectIds == null) {
            return;
        }
        int right;
        // right and bottom are the last pixel column and row inside the tile, used for walls on
        // the right or bottom edge.
        if (width == 1) {
            right = x;
        } else {
            right = x + width - 1;
        }
        int bottom;
        if (height == 1) {
            bottom = y;
        } else {
            bottom = y + height - 1;
        }

        for (int i = 0; i < objectIds.length; i++) {
            int type = objectShapes[i] & 0x3f;
            if (type == 0 || type == 2 || type == 3 || type == 9) {
                ObjectDefinition4 definition = defLoader.loadObject(objectIds[i] & 0xffff, (byte) 98);
                if (definition.mapIconId == -1) {
                    int lineColor = -3355444;
                    // modelCacheState 1 switches the line to a second colour.
                    if (definition.modelCacheState == 1) {
                        lineColor = -3407872;
                    }

                    int rotation = objectShapes[i] >> 6 & 0x3;
                    // Rotation 0 draws at the left column, 1 along the top row, 2 at the right
                    // column and 3 along the bottom row.
                    if (type == 0) {
                        if (rotation == 0) {
                            canvas.drawVLine(x, y, height, lineColor, 0);
                        } else if (rotation == 1) {
                            canvas.fillSpan(x, y, width, lineColor, 0);
                        } else if (rotation == 2) {
                            canvas.drawVLine(right, y, height, lineColor, 0);
                        } else {
                            canvas.fillSpan(x, bottom, width, lineColor, 0);
                        }
                    } else if (type == 2) {
                        // Corner walls draw two edges, with the vertical one always in colour -1.
                        if (rotation == 0) {
                            canvas.drawVLine(x, y, height, -1, 0);
                            canvas.fillSpan(x, y, width, lineColor, 0);
                        } else if (rotation == 1) {
                            canvas.drawVLine(right, y, height, -1, 0);
                            canvas.fillSpan(x, y, width, lineColor, 0);
                        } else if (rotation == 2) {
                            canvas.drawVLine(right, y, height, -1, 0);
                            canvas.fillSpan(x, bottom, width, lineColor, 0);
                        } else {
                            canvas.drawVLine(x, y, height, -1, 0);
                            canvas.fillSpan(x, bottom, width, lineColor, 0);
                        }
                    } else if (type == 3) {
                        // Type 3 marks a single pixel at the corner picked by rotation.
                        if (rotation == 0) {
                            canvas.fillSpan(x, y, 1, lineColor, 0);
                        } else if (rotation == 1) {
                            canvas.fillSpan(right, y, 1, lineColor, 0);
                        } else if (rotation == 2) {
                            canvas.fillSpan(right, bottom, 1, lineColor, 0);
                        } else {
                            canvas.fillSpan(x, bottom, 1, lineColor, 0);
                        }
                    } else if (type == 9) {
                        // Diagonals are height pixels long; rotations 1 and 3 run down-right from
                        // the top-left corner, and 0 and 2 run up-right from the bottom-left
                        // corner.
                        if (rotation != 0 && rotation != 2) {
                            for (int step = 0; step < height; step++) {
                                canvas.fillSpan(x + step, y + step, 1, lineColor, 0);
                            }
                        } else {
                            for (int step = 0; step < height; step++) {
                                canvas.fillSpan(x + step, bottom - step, 1, lineColor, 0);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Positions every queued marker and returns the same list object, not a copy.
     */
    private static final ActorUpdater drawList(Canvas3 canvas, int stepX, int stepY, int offsetX, int offsetY) {
        for (TileCache tile = ((TileCache) renderList.first((byte) 112)); tile != null; tile = (TileCache) renderList.next(-20740)) {
            positionSprite(canvas, tile, stepX, stepY, offsetX, offsetY);
        }
        return renderList;
    }

    /**
     * Needs mapWidth, mapHeight and mapContext set. Region counts are mapWidth >> 6 and mapHeight
     * >> 6, and the palette has count + 1 slots so overlay ids can index it directly with 0
     * meaning none.
     */
    static final void allocateTiles() {
        tileOverlay = new byte[mapWidth * mapHeight];
        tileFlags = new byte[mapWidth * mapHeight];
        tileRotation = new byte[mapWidth * mapHeight];
        overlayIds = new short[mapWidth * mapHeight];
        overlayShapes = new byte[mapWidth * mapHeight];
        tileDecorations = new NodeCache(1024);
        tileObjects = new NodeList2[3][mapWidth >> 6][mapHeight >> 6];
        palette = new int[mapContext.count + 1];
    }

    /**
     * Allocates the tile arrays and fills the palette, ready for buildScene.
     */
    static final void prepare(Callback2 textures, int hueOffset, int lightnessOffset) {
        allocateTiles();
        computeMinimapColors(textures, hueOffset, lightnessOffset);
    }

    /**
     * Fills slots 1 to count; slot 0 keeps its initial 0.
     */
    static final void computeMinimapColors(Callback2 textures, int hueOffset, int lightnessOffset) {
        for (int i = 0; i < mapContext.count; i++) {
            palette[i + 1] = computeMinimapColor(textures, i, hueOffset, lightnessOffset);
        }
    }

    /**
     * area becomes null for an uncached id, and buildScene and drawTiles dereference it.
     */
    static final void setLocalEntity(int id) {
        area = (MapArea) entityCache.findByKey(95, id);
    }
}
