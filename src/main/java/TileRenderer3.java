/*
 * Builds a lit, coloured terrain mesh for a grid of tiles and draws chosen parts of it. Callers
 * first pass each tile's triangles to drawLayers or fillLayers. These store per-corner offsets,
 * types and colours and attach a shared ArrayUtil object to every corner. buildGeometry then turns
 * that data into one position buffer and one colour buffer, gives each object its vertices and
 * triangles, and drops the build-time arrays, so it must come after all tile data. renderTiles and
 * markVisible draw the tiles marked visible, while drawAt, drawOverlay and tryPlace convert a
 * position and forward it to an optional TileGrid3 overlay.
 */
import jaclib.memory.Buffer;
import jaclib.memory.Stream;
import jaclib.memory.heap.NativeHeapBuffer;

final class TileRenderer3 extends TileGrid2 {
    /**
     * Third component of each grid vertex's unit normal, set for interior vertices by the
     * constructor; sized one larger than the grid in both directions so buildGeometry can read all
     * four corners of every tile.
     */
    private float[][] tileSlopeY;
    /**
     * Holds each ArrayUtil made by fillLayers, keyed on five values, so that equal corners share
     * one object; buildGeometry reads every entry once and then drops the cache.
     */
    private NodeCache objectCache;
    /**
     * Per-tile z offsets inside the tile, one per triangle corner, stored by fillLayers and read
     * by buildGeometry and addTriangles.
     */
    int[][][] tileOffsetsY;
    private TileGrid3 overlayRenderer;
    /**
     * Largest corner count passed to fillLayers for a single tile; it sizes the per-tile list of
     * distinct objects in buildGeometry, which can never hold more entries than that.
     */
    private int maxObjectsPerTile;
    /**
     * Per-corner blend types; buildGeometry falls back to the tile's tileTypes entry when a tile
     * has none.
     */
    private int[][][] tileNormals;
    /**
     * Vertex format chosen at the end of buildGeometry so that it matches the layout written into
     * dynamicVertexBuffer.
     */
    VertexLayout texturePass;
    /**
     * One four-byte colour per vertex, uploaded by buildGeometry and bound as the second stream
     * next to dynamicVertexBuffer.
     */
    private VertexBuffer2 staticVertexBuffer;
    int renderFlags;
    /**
     * The bounds start at the float extremes so that the first heightMap value read by the
     * constructor sets both of them.
     */
    private float maxHeight = -3.4028235E38F;
    /**
     * Bit 0x1 marks a tile that lookupNode will rasterize; fillLayers sets it for locked tiles.
     */
    private byte[][] tileFlags;
    RenderContext2 renderContext;
    /**
     * Next free vertex index, advanced by buildGeometry each time it writes a vertex; it ends as
     * the number of vertices uploaded.
     */
    private int vertexCount;
    private ActorUpdater actorUpdater;
    private float[][] tileSlopeX;
    /**
     * Optional per-corner shade values; when present, every vertex gets one extra float.
     */
    private int[][][] tileShades;
    /**
     * Per-tile, per-corner ArrayUtil objects taken from objectCache, so equal corners share one
     * instance.
     */
    private ArrayUtil[][][] tileObjects;
    /**
     * Shift that turns a world coordinate into a quarter-lattice coordinate; it is set to shift −
     * 2 by the constructor.
     */
    int tileShift;
    private float minHeight = Float.MAX_VALUE;
    /**
     * Per-vertex light level, compared as unsigned; it only rises, through raiseTileLight.
     */
    private byte[][] tileLightLevels;
    static int frameCount;
    /**
     * Height at each grid vertex, indexed [x][z]; the constructor and sampleAt read it up to
     * originX and originY inclusive.
     */
    private int[][] heightMap;
    static int drawCount;
    static int[] scratchBuffer = new int[4096];
    /**
     * Spacing of the quarter lattice, 1 << tileShift; buildGeometry shares a vertex between
     * corners only when both coordinates are multiples of it.
     */
    private int tileSize3;
    /**
     * Position buffer filled by buildGeometry, with vertexSize bytes per vertex.
     */
    private VertexBuffer2 dynamicVertexBuffer;
    static ObjectDefinition[] sceneObjects;
    /**
     * Per-tile x offsets inside the tile, one per triangle corner.
     */
    int[][][] tileVertexIds;
    /**
     * Per-corner ground types that drive the lighting and colour lookup in buildGeometry; a value
     * of -1 means the corner gets no colour and owns no vertex.
     */
    int[][][] tileTypes;
    /**
     * Per-corner value added to the sampled ground height when buildGeometry writes a vertex.
     */
    private int[][][] tileHues;
    private float[][] tileSlopeZ;
    /**
     * Counts the corners processed by buildGeometry; markVisible passes it to getIndexBuffer.
     */
    private int levelIndex;
    /**
     * Vertex indices of each tile's triangles, three per triangle, at slot originX × z + x; they
     * are read as unsigned shorts.
     */
    short[][] tileIndices;
    int sizeX;
    int sizeY;
    int unit;
    int baseShift;
    short[][] cellIndices;
    /**
     * Objects that own at least one vertex, ordered by buildGeometry; renderTiles draws each of
     * them.
     */
    private ArrayUtil[] visibleObjects;
    static int resetCount;
    /**
     * Total corner count over all fillLayers calls, and an upper bound on the number of vertices
     * buildGeometry can write.
     */
    private int objectTotal;

    static int cullMode;
    /** The x, in scene tiles, of the zone the zone packets change (CacheNode2.lastOffset is its z). */
    static int baseOffset;
    // Width of the game view (ViewportBase.updateLayout).
    static int viewWidth;
    static int tileDataCount;
    static int readCount;
    static int buildCount;
    static int fillLayersCount;
    static int overlayAddCount;

    // TileGrid2's names for drawAt, drawOverlay, raiseTileLight and buildGeometry.
    final void stampShape(RenderNode scope, int x, int y, int z, int w, boolean isStatic) {
        drawAt(scope, x, y, z, w, isStatic);
    }

    final void applyMask(RenderNode scope, int x, int y, int z, int w, boolean isStatic) {
        drawOverlay(scope, x, y, z, w, isStatic);
    }

    final void applyOffset(int x, int y, int amount) {
        raiseTileLight(x, y, amount);
    }

    final void reset() {
        buildGeometry();
    }

    /**
     * Converts a position into overlay coordinates and hands it to the overlay. It does nothing
     * when there is no overlay or no scope.
     */
    final void drawAt(RenderNode scope, int currentSpeed, int widgetY, int currentHealth, int centerX, boolean health) {
        frameCount++;
        if (this.overlayRenderer != null && scope != null) {
            // Because + binds tighter than >>, this is (currentSpeed − (heightSkewX × widgetY >>
            // 8)) >> scaleShift; Java uses only the low five bits of an int shift count. With a
            // skew of 256, widgetY 100, currentSpeed 1000 and scaleShift 2, the result is (1000 −
            // 100) >> 2 = 225.
            int sourceX = -((this.renderContext.heightSkewX * widgetY) >> -169797208) + currentSpeed >> this.renderContext.scaleShift;
            int sourceY = -(widgetY * this.renderContext.heightSkewZ >> -554396760) + currentHealth >> this.renderContext.scaleShift;
            this.overlayRenderer.drawAt(sourceY, scope, sourceX, (byte) 41);
        }
    }

    /**
     * Resets the pending indices of AlphaMaskBuilder, NodeCache and InputState3, and clears the
     * caches unless the marker is 63.
     */
    static final void resetStatics(byte marker) {
        AlphaMaskBuilder.pendingIndex = -1;
        if (marker != 63) {
            // The argument -115 is not -1, so clearCaches also sets cullMode to -32.
            clearCaches(-115);
        }
        AlphaMaskBuilder.timeout = -1;
        NodeCache.noIndex = -1;
        InputState3.counter = 0;
        resetCount++;
    }

    /**
     * Stores one tile's corner data and gives each corner a shared ArrayUtil. The first two
     * arguments index the per-tile arrays; vertexIds sets the corner count, and every other
     * per-corner array must be at least that long.
     */
    final void fillLayers(int cell, int plane, int[] wallTop, int[] wallBottom, int[] wallTopZ, int[] wallBottomZ, int[] vertexIds, int[] tileTop, int[] tileBottomHeight, int[] tileTopHeight, int flags, int height, int padding, boolean locked) {
        // flag copies client.flowFlag. When it is zero, every loop below is a plain bounded loop
        // and each flag == 0 shortcut is taken. When it is non-zero, each loop body runs once
        // before its bound is checked.
        int flag = client.flowFlag;
        // Allocated on first use because these arrays are set to null by buildGeometry.
        if (wallBottom != null && this.tileHues == null) {
            this.tileHues = new int[this.originX][this.originY][];
        }
        if (wallBottomZ != null && this.tileShades == null) {
            this.tileShades = new int[this.originX][this.originY][];
        }
        tileDataCount++;
        this.tileVertexIds[cell][plane] = wallTop;
        this.tileOffsetsY[cell][plane] = wallTopZ;
        this.tileTypes[cell][plane] = vertexIds;
        this.tileNormals[cell][plane] = tileTop;
        if (this.tileShades != null) {
            this.tileShades[cell][plane] = wallBottomZ;
        }
        if (this.tileHues != null) {
            this.tileHues[cell][plane] = wallBottom;
        }
        // A fresh array for each call, so repeating a call for the same tile replaces its objects.
        ArrayUtil[] tiles = this.tileObjects[cell][plane] = new ArrayUtil[vertexIds.length];
        for (int i = 0, skip = flag; skip != 0 || i < vertexIds.length; i++, skip = 0) {
            // Cache key built from the values that identify a tile object
            long tileKey = tileBottomHeight[i] | (tileTopHeight[i] << 1586327438
                    | ((long) flags << 47256412 | ((long) padding << -643213904 | (long) height << -1505457174)));
            // The key is assembled with shifts whose counts Java reduces modulo 32 for int and 64
            // for long, so the fields land at bits 0, 14, 28, 42 and 48 and can overlap. Keys can
            // therefore collide, which is why each candidate from get and nextMatch is compared on
            // all five fields.
            CacheNode2 cached = this.objectCache.get(124, tileKey);
            for (int skipSearch = flag; skipSearch != 0 || cached != null; skipSearch = 0) {
                ArrayUtil tile = (ArrayUtil) cached;
                if (tile.bottomHeight == tileBottomHeight[i] && tile.topHeight == tileTopHeight[i] && tile.flags == flags &&
                        tile.height == height && tile.padding == padding) {
                    break;
                }
                cached = this.objectCache.nextMatch(-1);
            }
            // A matching object is reused. Otherwise a new one is built and cached, so the next
            // corner with the same five values shares it.
            if (cached != null) {
                tiles[i] = (ArrayUtil) cached;
                if (flag == 0) {
                    continue;
                }
            }
            tiles[i] = new ArrayUtil(this, tileBottomHeight[i], tileTopHeight[i], flags, height, padding);
            this.objectCache.put(tileKey, 118, tiles[i]);
        }
        // lookupNode rasterizes only tiles marked here.
        if (locked) {
            this.tileFlags[cell][plane] = (byte) TileSlot2.combineFlags(this.tileFlags[cell][plane], 1);
        }
        // Negating both sides reverses the test, so this reads vertexIds.length >
        // maxObjectsPerTile.
        if (-vertexIds.length < -this.maxObjectsPerTile) {
            this.maxObjectsPerTile = vertexIds.length;
        }
        // Repeated calls for one tile add to the total even though the arrays above keep only the
        // latest data, so objectTotal stays an upper bound.
        this.objectTotal += vertexIds.length;
    }

    static int polygonCount;

    /**
     * Keeps the larger of the stored and the new level, comparing the stored byte as unsigned. A
     * stored 200, held as byte -56, is left alone by a new level of 150.
     */
    final void raiseTileLight(int level, int tileZ, int lightLevel) {
        if ((0xFF & this.tileLightLevels[level][tileZ]) < lightLevel) {
            this.tileLightLevels[level][tileZ] = (byte) lightLevel;
        }
        polygonCount++;
    }

    /**
     * Returns the stored vertex height with no interpolation; sampleAt interpolates between
     * vertices.
     */
    final int heightAt(int plane, int tileX) {
        readCount++;
        return this.heightMap[plane][tileX];
    }

    static int shadowCount;

    /**
     * Draws the visible part of the built mesh with a flat top-down projection. It covers columns
     * algorithm to bottom − 1 and rows right to tileCount − 1, and visible is indexed relative to
     * algorithm and right.
     */
    final void markVisible(int anchorX, int anchorZ, int anchorY, int algorithm, int right, int bottom, int tileCount, boolean[][] visible) {
        int flag = client.flowFlag;
        shadowCount++;
        // Nothing was built, so there is nothing to index.
        if (this.objectTotal <= 0) {
            return;
        }
        Disposable2 atomic = this.renderContext.getIndexBuffer(this.levelIndex, (byte) 124);
        int usedCount = 0;
        int lowestVertex = 32767;
        int highestVertex = -32768;
        // Writing is retried up to four times. An attempt whose mapBuffer returns null writes
        // nothing, and a successful flushMapped ends the retries.
        for (int attempt = 0, skipAttempt = flag; skipAttempt != 0 || attempt < 4; attempt++, skipAttempt = 0) {
            usedCount = 0;
            Buffer shadowBuffer = atomic.mapBuffer(true, (byte) 67);
            if (shadowBuffer != null) {
                Stream stream = this.renderContext.createStream((byte) 109, shadowBuffer);
                writeIndices: {
                    // Stream.a() selects between two writers, b and f. Both branches visit the
                    // same tiles in the same order and track the same index bounds.
                    if (!Stream.a()) {
                        for (int z = right, skipZ = flag; skipZ != 0 || z < tileCount; z++, skipZ = 0) {
                            // This matches the tileIndices layout of originX × z + x, and it
                            // advances with x.
                            int baseIndex = algorithm + this.originX * z;
                            for (int x = algorithm, skipX = flag; skipX != 0 || x < bottom; baseIndex++, x++, skipX = 0) {
                                if (visible[x - algorithm][z - right]) {
                                    short[] tileIndexList = this.tileIndices[baseIndex];
                                    if (tileIndexList != null) {
                                        for (int i = 0, skip = flag; skip != 0 || i < tileIndexList.length; i++, skip = 0) {
                                            // Indices are stored as shorts, and the mask reads
                                            // them as 0 to 65535.
                                            int vertexIdx = tileIndexList[i] & 0xFFFF;
                                            usedCount++;
                                            stream.b(vertexIdx);
                                            if (highestVertex < vertexIdx) {
                                                highestVertex = vertexIdx;
                                            }
                                            if (vertexIdx < lowestVertex) {
                                                lowestVertex = vertexIdx;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if (flag == 0) {
                            break writeIndices;
                        }
                    }
                    for (int z = right, skipZ = flag; skipZ != 0 || z < tileCount; z++, skipZ = 0) {
                        int baseIndex = this.originX * z + algorithm;
                        for (int x = algorithm, skipX = flag; skipX != 0 || x < bottom; baseIndex++, x++, skipX = 0) {
                            if (visible[x - algorithm][z - right]) {
                                short[] tileIndexList = this.tileIndices[baseIndex];
                                if (tileIndexList != null) {
                                    for (int i = 0, skip = flag; skip != 0 || i < tileIndexList.length; i++, skip = 0) {
                                        int vertexIdx = 0xFFFF & tileIndexList[i];
                                        if (vertexIdx > highestVertex) {
                                            highestVertex = vertexIdx;
                                        }
                                        if (vertexIdx < lowestVertex) {
                                            lowestVertex = vertexIdx;
                                        }
                                        stream.f(vertexIdx);
                                        usedCount++;
                                    }
                                }
                            }
                        }
                    }
                }
                // If all four flushes fail, usedCount still holds the count from the last mapped
                // attempt, so the draw below still takes place.
                stream.c();
                if (atomic.flushMapped(true) && flag == 0) {
                    break;
                }
            }
        }
        if (usedCount > 0) {
            // Depth testing, fog and alpha testing are turned off and no texture is bound before
            // the projection is replaced.
            this.renderContext.beginShadowPass(3000);
            this.renderContext.setDepthTest(false, false);
            this.renderContext.setLighting(false, 0);
            this.renderContext.setDepthWrite(false, false);
            this.renderContext.setFogEnabled(-32, false);
            this.renderContext.setAlphaReference(127, 0);
            this.renderContext.bindTexture((byte) -87, -2, false, false);
            this.renderContext.setTexture((Texturable) null, -2);
            Transform shadowTransform = this.renderContext.getTextureTransform((byte) -28);
            float[] shadowMatrix = this.renderContext.getProjectionMatrix((byte) 99);
            shadowMatrix[1] = 0.0F;
            shadowMatrix[2] = 0.0F;
            shadowMatrix[11] = 0.0F;
            // Entries 10 and 14 map a height h to (h − minHeight) / (maxHeight − minHeight), which
            // places heights between 0 and 1. With stored bounds of −1 and 201, a height of 100
            // maps to 0.5.
            shadowMatrix[10] = 1.0F / (this.maxHeight - this.minHeight);
            shadowMatrix[12] = -1.0F - (anchorY * algorithm / 128.0F - anchorX * 2) / this.renderContext.viewWidth;
            shadowMatrix[4] = 0.0F;
            shadowMatrix[14] = -this.minHeight / (this.maxHeight - this.minHeight);
            // For an x of algorithm × tileSize, x × m[0] + m[12] gives −1 + 2 × anchorX /
            // viewWidth, so column algorithm starts anchorX pixels in and each tile spans anchorY
            // / 128 pixels. Entries 5 and 13 do the same for z, placing row tileCount at anchorZ
            // from the top.
            shadowMatrix[0] = anchorY / (this.renderContext.viewWidth * (this.tileSize * 128.0F));
            shadowMatrix[15] = 1.0F;
            shadowMatrix[5] = anchorY / (this.renderContext.viewHeight * (128.0F * this.tileSize));
            shadowMatrix[13] = 1.0F - (2 * anchorZ + anchorY * tileCount / 128.0F) / this.renderContext.viewHeight;
            shadowMatrix[7] = 0.0F;
            shadowMatrix[9] = 0.0F;
            shadowMatrix[6] = 0.0F;
            shadowMatrix[8] = 0.0F;
            shadowMatrix[3] = 0.0F;
            shadowTransform.setComposed(0.0F, 0.0F, 1.0F, 0.0F, 1.0F, (byte) 99, 1.0F, 0.0F, 0.0F, 0.0F);
            this.renderContext.applyProjection(-62);
            this.renderContext.updateTransform(false);
            // Lighting and eight lights are enabled only when buildGeometry wrote normals, which
            // happens when the low three bits of renderFlags are set.
            if ((this.renderFlags & 0x7) != 0) {
                this.renderContext.setLighting(true, 0);
                this.renderContext.enableLights(8);
                if (flag != 0) {
                    this.renderContext.setLighting(false, 0);
                }
            } else {
                this.renderContext.setLighting(false, 0);
            }
            this.renderContext.setCulling((byte) -59, false);
            this.renderContext.setVertexStream(1, 0, this.dynamicVertexBuffer);
            this.renderContext.setVertexStream(1, 1, this.staticVertexBuffer);
            this.renderContext.setVertexFormat((byte) 43, this.texturePass);
            // Only the index range actually used is passed. With a lowest index of 10 and a
            // highest of 40, 31 vertices are declared, and the triangle count is usedCount / 3.
            this.renderContext.drawIndexed(lowestVertex, 1 + (-lowestVertex + highestVertex), atomic, usedCount / 3, -1, DrawMode.TRIANGLES, 0);
            this.renderContext.setCulling((byte) -98, true);
        }
    }

    /**
     * Uses the same position conversion as drawAt, with a shift of 8 after masking, and forwards
     * the result to the overlay's drawOverlay.
     */
    final void drawOverlay(RenderNode scope, int currentSpeed, int widgetY, int currentHealth, int centerX, boolean health) {
        drawCount++;
        if (this.overlayRenderer != null && scope != null) {
            int sourceX = -(widgetY * this.renderContext.heightSkewX >> 1005803336) + currentSpeed >> this.renderContext.scaleShift;
            int sourceY = -(this.renderContext.heightSkewZ * widgetY >> -345371096) + currentHealth >> this.renderContext.scaleShift;
            this.overlayRenderer.drawOverlay(scope, 1, sourceY, sourceX);
        }
    }

    static int clearRegionCount;

    /**
     * totalAlpha becomes the centre column and plane the centre row. The offset of -1 resets the
     * clip height, and the pass of -3710 makes renderTiles bind stream 1 and skip addTriangles.
     */
    final void clearRegion(int totalAlpha, int plane, int renderRadius, boolean[][] tileNodes, boolean screen) {
        this.renderTiles(renderRadius, totalAlpha, -1, plane, tileNodes, screen, -3710);
        clearRegionCount++;
    }

    static int renderCount;

    /**
     * Draws every tile within renderDistance of (originTileX, originTileZ) that visibility marks.
     * First it collects those tile slots into a shared list. It then draws the built objects, any
     * queued TerrainRenderer2 overlays and the TileGrid3 overlay, all using the same list and
     * buffers.
     */
    private final void renderTiles(int renderDistance, int originTileX, int offset, int originTileZ, boolean[][] visibility, boolean screen, int pass) {
        int flag = client.flowFlag;
        renderCount++;
        if (this.visibleObjects != null) {
            // The window is 2r + 1 tiles wide, so a radius of 25 gives 51 × 51 = 2601 slots.
            int span = 1 + (renderDistance + renderDistance);
            int area = span * span;
            // With both sides complemented, this grows the shared buffer only when its length is
            // below area.
            if (~CodecWrapper.tileIndexBuffer.length > ~area)
                CodecWrapper.tileIndexBuffer = new int[area];

            // The unclamped corner is kept because visibility is indexed from it even when the
            // loop start is clamped to 0.
            int startX = originTileX - renderDistance;
            int startTileX = startX;
            if (startX < 0)
                startX = 0;
            int startZ = -renderDistance + originTileZ;
            int startTileZ = startZ;
            if (~startZ > -1)
                startZ = 0;
            int endX = renderDistance + originTileX;

            // The complement flips the comparison, so this clamps endX to at most originX − 1;
            // endZ below is clamped to originY − 1 in the same way.
            if (~endX < ~(-1 + this.originX))
                endX = -1 + this.originX;
            int endZ = renderDistance + originTileZ;
            // DialogManager.createCount serves as the fill count of the shared list built below,
            // and it is passed on to every object's render call.
            DialogManager.createCount = 0;

            if (~endZ < ~(this.originY - 1))
                endZ = -1 + this.originY;

            for (int x = startX, skipX = flag; skipX != 0 || x <= endX; x++, skipX = 0) {
                boolean[] column = visibility[x - startTileX];
                for (int z = startZ, skipZ = flag; skipZ != 0 || z <= endZ; z++, skipZ = 0) {
                    if (column[z - startTileZ])
                        CodecWrapper.tileIndexBuffer[DialogManager.createCount++] = z * this.originX + x;
                }
            }
            // An offset of -1 removes the clip height; any other value sets it.
            if (offset == -1) {
                this.renderContext.resetClipHeight(20786);
                if (flag != 0) {
                    this.renderContext.setClipHeight((byte) 123, (float) offset);
                    this.renderContext.applyClipHeight((byte) -116);
                }
            } else {
                this.renderContext.setClipHeight((byte) 123, (float) offset);
                this.renderContext.applyClipHeight((byte) -116);
            }
            this.renderContext.setRenderMode(2);
            this.renderContext.setLighting((this.renderFlags & 7) != 0, 0);
            this.renderContext.bindTexture((byte) 119, -1, false, false);
            // The pass of -3710 makes this stream index 1.
            this.renderContext.setVertexStream(pass + 3711, 0, this.dynamicVertexBuffer);
            for (int index = 0, skip = flag; skip != 0 || index < this.visibleObjects.length; index++, skip = 0)
                this.visibleObjects[index].render(false, DialogManager.createCount, CodecWrapper.tileIndexBuffer);
            // Moves the texture transform down by one before the overlay passes.
            this.renderContext.getTextureTransform((byte) -42).setTranslation(0, -1, 0);
            this.renderContext.updateTransform(false);
            // Overlays queued by fillBuffer are drawn here with fog and lighting off and with the
            // blank texture and special blend and colour operations.
            if (!this.actorUpdater.isEmpty(-1)) {
                int fogNear = this.renderContext.fogNear;
                int fogFar = this.renderContext.fogFar;
                // The fog near distance is set to 0 for the overlays and restored afterwards.
                this.renderContext.setFogRange(0, fogFar, this.renderContext.fogColor);
                // -3710 has the same bits as 0xfffff182, so for that pass this argument is 0.
                this.renderContext.setLighting(false, pass ^ 0xfffff182);
                this.renderContext.setFogEnabled(-32, false);
                this.renderContext.setAlphaReference(126, 128);
                this.renderContext.bindTexture((byte) 91, -2, false, false);
                this.renderContext.setTexture(this.renderContext.blankTexture, -2);
                this.renderContext.setBlendFactors(false, MiscUtils.sourceFactor, ColorTable.destFactor);
                this.renderContext.setColorOp(OverlayHandler.colorOp, 0, -100);
                this.renderContext.setAlphaOp(TileSceneRenderer.alphaOp, 0, (byte) 115);
                CacheNode2 node = this.actorUpdater.first((byte) 74);
                for (int skip = flag; skip != 0 || node != null; skip = 0) {
                    ((TerrainRenderer2) node).render(originTileX, 0, renderDistance, visibility, originTileZ);
                    node = this.actorUpdater.next(-20740);
                }
                this.renderContext.setColorOp(CubeMapTexture2.defaultOp, 0, -94);
                this.renderContext.setAlphaOp(CubeMapTexture2.defaultOp, 0, (byte) 115);
                this.renderContext.setTexture((Texturable) null, -2);
                this.renderContext.setFogRange(fogNear, fogFar, this.renderContext.fogColor);
            }
            // The overlay draws from both vertex streams, so both buffers and texturePass are
            // bound again.
            if (this.overlayRenderer != null) {
                this.renderContext.setVertexStream(1, 0, this.dynamicVertexBuffer);
                this.renderContext.setVertexStream(1, 1, this.staticVertexBuffer);
                this.renderContext.setVertexFormat((byte) 43, this.texturePass);
                this.overlayRenderer.render(originTileX, originTileZ, renderDistance, (byte) -45, screen, visibility);
            }
        }
        if (pass != -3710) {
            this.addTriangles(-44, 91, -98, null);
        }
    }

    static int lookupCount;

    /**
     * Returns a rasterizer of tileSize >> scaleShift pixels on each side holding one tile's
     * triangles. It returns null for tiles that fillLayers did not lock. It needs the tile arrays
     * that buildGeometry releases.
     */
    final RenderNode lookupNode(int plane, int tile, RenderNode scope) {
        lookupCount++;
        // Only tiles marked locked in fillLayers produce a raster.
        if ((0x1 & this.tileFlags[plane][tile]) == 0)
            return null;
        int size = this.tileSize >> this.renderContext.scaleShift;
        TriangleRasterizer previous = (TriangleRasterizer) scope;
        TriangleRasterizer raster;
        // The previous rasterizer is reused and cleared only when it already has the right size;
        // otherwise a new one is built.
        if (previous == null || !previous.hasSize(126, size, size)) {
            raster = new TriangleRasterizer(this.renderContext, size, size);
            if (client.flowFlag != 0) {
                raster = previous;
                raster.clear(-2254);
            }
        } else {
            raster = previous;
            raster.clear(-2254);
        }
        // The full area is set before the triangles are filled in.
        raster.setArea(3694, 0, 0, size, size);
        this.addTriangles(plane, -1, tile, raster);
        return raster;
    }

    /**
     * Queues a TerrainRenderer2 that renderTiles draws in its overlay pass while the updater holds
     * it.
     */
    final void fillBuffer(Clip clip, int[] buffer) {
        this.actorUpdater.add(new TerrainRenderer2(this.renderContext, this, clip, buffer), 31316);
        overlayAddCount++;
    }

    /**
     * Turns the stored tile data into GPU buffers. Vertices on the quarter lattice are shared
     * across corners and tiles. Each vertex's colour comes from its type, interpolated light and,
     * without hardware lighting, a diffuse term. Every distinct object receives the vertices and
     * triangles it touches. The build-time arrays are released at the end.
     */
    final void buildGeometry() {
        int flag = client.flowFlag;
        build: {
            // With no corners there is no overlay and no mesh.
            if (this.objectTotal <= 0) {
                this.overlayRenderer = null;
                if (flag == 0) {
                    break build;
                }
            }
            // Each inner vertex light level is a weighted sum of its tile and the four neighbours
            byte[][] vertexSlopes = new byte[this.originX + 1][1 + this.originY];
            // Only interior entries are written, so edge entries stay at 0. After Java masks the
            // shift counts, the weights are 1/2 for the tile, 1/4 each for [p][x−1] and [p−1][x],
            // and 1/8 each for [p+1][x] and [p][x+1]. A level of 16 everywhere gives 8 + 4 + 4 + 2
            // + 2 = 20.
            for (int plane = 1, skipPlane = flag; skipPlane != 0 || plane < this.originX; plane++, skipPlane = 0) {
                for (int x = 1, skipX = flag; skipX != 0 || x < this.originY; x++, skipX = 0)
                    vertexSlopes[plane][x] = (byte) ((this.tileLightLevels[plane][x] >> 352637089) + (this.tileLightLevels[plane][x - 1] >> 1461631874)
                            + ((this.tileLightLevels[-1 + plane][x] >> 751375906)
                            + (this.tileLightLevels[plane + 1][x] >> 1346321571)
                            + (this.tileLightLevels[plane][x + 1] >> 1023454243)));
            }
            // Every distinct object created by fillLayers is in objectCache, and each is given
            // room for objectTotal vertices.
            ArrayUtil[] locs = new ArrayUtil[this.objectCache.size(-5643)];
            this.objectCache.toArray(23557, locs);
            for (int i = 0, skip = flag; skip != 0 || i < locs.length; i++, skip = 0)
                locs[i].allocate(this.objectTotal, 65535);
            // Five floats (x, height, z, x, z) take 20 bytes. A shade float adds 4 and a
            // three-float normal adds 12, which matches the writes below.
            int vertexSize = 20;
            if (this.tileShades != null)
                vertexSize += 4;
            if ((this.renderFlags & 7) != 0)
                vertexSize += 12;
            // This buffer receives one 32-bit colour per vertex. Both buffers are sized by
            // objectTotal because each corner writes at most one vertex.
            NativeHeapBuffer indexBuffer = this.renderContext.nativeHeap.a(this.objectTotal * 4, false);
            NativeHeapBuffer vertexBuffer = this.renderContext.nativeHeap.a(this.objectTotal * vertexSize, false);
            Stream vertexStream = new Stream(vertexBuffer);
            Stream indexStream = new Stream(indexBuffer);
            // The owner of each vertex index. When a vertex is shared, the object with the lower
            // sortKey becomes its owner.
            ArrayUtil[] tileObjects = new ArrayUtil[this.objectTotal];
            // The vertex-sharing cache is sized from a quarter of objectTotal and is never below
            // 1.
            int tileCount = this.objectTotal / 4;
            tileCount = BitUtil.highestSetBitMask(tileCount, (byte) 109);
            if (tileCount < 1)
                tileCount = 1;
            NodeCache vertexTileCache = new NodeCache(tileCount);
            // This local array hides the static scratchBuffer and holds the distinct objects of
            // the current tile.
            ArrayUtil[] scratchBuffer = new ArrayUtil[this.maxObjectsPerTile];
            for (int plane = 0, skipPlane = flag; skipPlane != 0 || plane < this.originX; plane++, skipPlane = 0) {
                for (int x = 0, skipX = flag; skipX != 0 || x < this.originY; x++, skipX = 0) {
                    if (this.tileTypes[plane][x] != null) {
                        ArrayUtil[] tileObjectList = this.tileObjects[plane][x];
                        int[] vertexXOffsets = this.tileVertexIds[plane][x];
                        int[] vertexZOffsets = this.tileOffsetsY[plane][x];
                        int[] vertexTypes = this.tileNormals[plane][x];
                        int[] groundVertexTypes = this.tileTypes[plane][x];
                        int[] vertexHues = this.tileHues != null ? this.tileHues[plane][x] : null;
                        if (vertexTypes == null)
                            vertexTypes = groundVertexTypes;
                        int[] vertexShades = this.tileShades == null ? null : this.tileShades[plane][x];
                        // Corners of the tile: Top is [p][x], Bottom is [p][x+1], Right is
                        // [p+1][x+1] and Left is [p+1][x]. pickNormal selects them for corner
                        // offsets (0,0), (0,tileSize), (tileSize,tileSize) and (tileSize,0).
                        float vertexNormalXSumTop = this.tileSlopeX[plane][x];
                        float vertexNormalZSumTop = this.tileSlopeZ[plane][x];
                        float vertexNormalYSumTop = this.tileSlopeY[plane][x];
                        float vertexNormalXSumBottom = this.tileSlopeX[plane][1 + x];
                        float vertexNormalZSumBottom = this.tileSlopeZ[plane][1 + x];
                        float vertexNormalYSumBottom = this.tileSlopeY[plane][1 + x];
                        float vertexNormalXSumRight = this.tileSlopeX[1 + plane][x + 1];
                        float vertexNormalZSumRight = this.tileSlopeZ[1 + plane][1 + x];
                        float vertexNormalYSumRight = this.tileSlopeY[1 + plane][1 + x];
                        float vertexNormalXSumLeft = this.tileSlopeX[1 + plane][x];
                        float vertexNormalZSumLeft = this.tileSlopeZ[1 + plane][x];
                        float vertexNormalYSumLeft = this.tileSlopeY[plane - -1][x];
                        // Light at the same four corners. The light for offset (tileSize,0) is
                        // BottomRight, [p+1][x].
                        int vertexLightSumTopLeft = vertexSlopes[plane][x] & 0xff;
                        int vertexLightSumBottomLeft = vertexSlopes[plane][1 + x] & 0xff;
                        int vertexLightSumTopRight = 0xff & vertexSlopes[plane - -1][1 + x];
                        int vertexLightSumBottomRight = vertexSlopes[1 + plane][x] & 0xff;
                        int uniqueCount = 0;
                        // Builds the distinct objects of the tile by linear search, keeping first
                        // appearance order.
                        for (int tileIndex = 0, skipTile = flag; skipTile != 0 || tileIndex < groundVertexTypes.length; tileIndex++, skipTile = 0) {
                            ArrayUtil sceneObject = tileObjectList[tileIndex];
                            for (int search = 0, skipSearch = flag; ; search++, skipSearch = 0) {
                                if (skipSearch == 0 && search >= uniqueCount) {
                                    scratchBuffer[uniqueCount++] = sceneObject;
                                    break;
                                }
                                if (scratchBuffer[search] == sceneObject && flag == 0)
                                    break;
                            }
                        }

                        // Within this loop plane is the column and x is the row, so the slot is
                        // originX × row + column.
                        short[] vertexIndices = this.tileIndices[this.originX * x + plane] = new short[groundVertexTypes.length];
                        for (int tileVertexIndex = 0, skipVertex = flag; skipVertex != 0 || tileVertexIndex < groundVertexTypes.length; tileVertexIndex++, skipVertex = 0) {
                            int worldX = (plane << this.shift) + vertexXOffsets[tileVertexIndex];
                            int worldZ = (x << this.shift) - -vertexZOffsets[tileVertexIndex];
                            int vertexX = worldX >> this.tileShift;
                            int vertexZ = worldZ >> this.tileShift;
                            int tileType = groundVertexTypes[tileVertexIndex];
                            int blendType = vertexTypes[tileVertexIndex];
                            int vertexHue = vertexHues == null ? 0 : vertexHues[tileVertexIndex];
                            // After Java masks the shift counts, the key places blendType at bit
                            // 48, tileType at bit 32, vertexX at bit 16 and vertexZ at bit 0.
                            long vertexKey = (long) blendType << -522649936 | (long) tileType << 161745888
                                    | vertexX << 1149129648 | vertexZ;
                            int vertexXOffset = vertexXOffsets[tileVertexIndex];
                            int vertexZOffset = vertexZOffsets[tileVertexIndex];

                            // The light factor starts at 74 and loses the corner light. A light of
                            // 20 leaves a factor of 54.
                            int vertexLightFactor = 74;
                            int actualColor = 0;
                            float vertexNormalX;
                            float vertexNormalZ;
                            float vertexNormalY;
                            pickNormal: {
                                if (vertexXOffset != 0 || vertexZOffset != 0) {
                                    if (vertexXOffset == 0 && this.tileSize == vertexZOffset) {
                                        vertexLightFactor -= vertexLightSumBottomLeft;
                                        vertexNormalX = vertexNormalXSumBottom;
                                        vertexNormalZ = vertexNormalZSumBottom;
                                        vertexNormalY = vertexNormalYSumBottom;
                                        if (flag == 0)
                                            break pickNormal;
                                    }
                                    if (this.tileSize != vertexXOffset || vertexZOffset != this.tileSize) {
                                        if (vertexXOffset == this.tileSize && vertexZOffset == 0) {
                                            vertexNormalX = vertexNormalXSumLeft;
                                            vertexNormalZ = vertexNormalZSumLeft;
                                            vertexNormalY = vertexNormalYSumLeft;
                                            vertexLightFactor -= vertexLightSumBottomRight;
                                            if (flag == 0)
                                                break pickNormal;
                                        }
                                        // Corners other than the four exact ones use bilinear
                                        // interpolation. With fractions 0.5 and 0.25, each
                                        // component is a quarter of the way from the top-edge
                                        // value to the bottom-edge value, and each edge value is
                                        // the midpoint of its two corners.
                                        float fractionX = (float) vertexXOffset / this.tileSize;
                                        float fractionZ = (float) vertexZOffset / this.tileSize;
                                        float topX = (-vertexNormalXSumTop + vertexNormalXSumLeft) * fractionX + vertexNormalXSumTop;
                                        float topZ = vertexNormalZSumTop + fractionX * (-vertexNormalZSumTop + vertexNormalZSumLeft);
                                        float topY = (-vertexNormalYSumTop + vertexNormalYSumLeft) * fractionX + vertexNormalYSumTop;
                                        float bottomX = vertexNormalXSumBottom + fractionX * (-vertexNormalXSumBottom + vertexNormalXSumRight);
                                        float bottomZ = vertexNormalZSumBottom + (vertexNormalZSumRight - vertexNormalZSumBottom) * fractionX;
                                        vertexNormalX = topX + fractionZ * (bottomX - topX);
                                        float bottomY = vertexNormalYSumBottom + (vertexNormalYSumRight - vertexNormalYSumBottom) * fractionX;
                                        vertexNormalZ = topZ + (bottomZ - topZ) * fractionZ;
                                        vertexNormalY = topY + (bottomY - topY) * fractionZ;

                                        // The light follows the same bilinear pattern in integer
                                        // form, with >> shift standing for a divide by the tile
                                        // size.
                                        int brightnessTop = ((-vertexLightSumTopLeft + vertexLightSumBottomRight) * vertexXOffset >> this.shift) + vertexLightSumTopLeft;
                                        vertexLightFactor -= ((-brightnessTop
                                                + (vertexLightSumBottomLeft - -((vertexLightSumTopRight - vertexLightSumBottomLeft) * vertexXOffset >> this.shift)))
                                                * vertexZOffset >> this.shift) + brightnessTop;
                                        if (flag == 0)
                                            break pickNormal;
                                    }
                                    vertexNormalZ = vertexNormalZSumRight;
                                    vertexNormalX = vertexNormalXSumRight;
                                    vertexLightFactor -= vertexLightSumTopRight;
                                    vertexNormalY = vertexNormalYSumRight;
                                    if (flag == 0)
                                        break pickNormal;
                                }
                                vertexLightFactor -= vertexLightSumTopLeft;
                                vertexNormalX = vertexNormalXSumTop;
                                vertexNormalY = vertexNormalYSumTop;
                                vertexNormalZ = vertexNormalZSumTop;
                            }
                            float shade = 1.0F;
                            if (tileType != -1) {
                                // After the shift count is masked this is >> 7, so a factor of 54
                                // with type bits 64 gives 54 × 64 >> 7 = 27, which is then clamped
                                // to 2..126.
                                int light = vertexLightFactor * (0x7F & tileType) >> -1307125785;
                                if (light < 2)
                                    light = 2;
                                else if (light > 126)
                                    light = 126;
                                // Without hardware lighting, shade is ambient plus the dot product
                                // of normal and light direction, scaled by lightIntensity when
                                // positive and by backLightIntensity otherwise. The direction's
                                // entries 0, 1 and 2 pair with X, Z and Y.
                                if ((this.renderFlags & 7) == 0) {
                                    float ambient = vertexNormalZ * this.renderContext.lightDirection[1] + vertexNormalX * this.renderContext.lightDirection[0]
                                            + vertexNormalY * this.renderContext.lightDirection[2];
                                    shade = this.renderContext.ambientLight + ambient * (!(ambient > 0.0F) ? this.renderContext.backLightIntensity : this.renderContext.lightIntensity);
                                }
                                actualColor = MapSceneLoader.indexTable[light | tileType & 0xFF80];
                            }
                            CacheNode2 vertIndexNode = null;
                            // Only corners on the quarter lattice can share a vertex; all other
                            // corners always get a new one.
                            if ((worldX & -1 + this.tileSize3) == 0 && (worldZ & -1 + this.tileSize3) == 0)
                                vertIndexNode = vertexTileCache.get(84, vertexKey);
                            int vertexIndex;

                            storeVertex: {
                                // A shared vertex is not written again. It gets a new owner only
                                // when this corner has a type and its object has a lower sortKey
                                // than the current owner.
                                if (vertIndexNode != null) {
                                    vertexIndices[tileVertexIndex] = ((CacheReference) vertIndexNode).index;
                                    vertexIndex = 0xFFFF & vertexIndices[tileVertexIndex];
                                    if (tileType == -1 || tileObjects[vertexIndex].sortKey <= tileObjectList[tileVertexIndex].sortKey)
                                        break storeVertex;
                                    tileObjects[vertexIndex] = tileObjectList[tileVertexIndex];
                                    if (flag == 0)
                                        break storeVertex;
                                }
                                int vertexColor;
                                // A corner whose blend type differs from its ground type takes its
                                // colour from the blend type, with the same light clamp.
                                if (blendType != tileType) {
                                    int hsl = (0x7F & blendType) * vertexLightFactor >> -1657390169;
                                    if (hsl >= 2) {
                                        if (hsl > 126) {
                                            hsl = 126;
                                            if (flag != 0)
                                                hsl = 2;
                                        }
                                    } else
                                        hsl = 2;
                                    vertexColor = MapSceneLoader.indexTable[hsl | 0xFF80 & blendType];

                                    if ((7 & this.renderFlags) == 0) {
                                        float ambient = this.renderContext.lightDirection[2] * vertexNormalY
                                                + (vertexNormalZ * this.renderContext.lightDirection[1] + vertexNormalX * this.renderContext.lightDirection[0]);
                                        float brightness = this.renderContext.ambientLight
                                                + (!(ambient > 0.0F) ? this.renderContext.backLightIntensity : this.renderContext.lightIntensity) * ambient;
                                        // After masking, the shifts are 16 and 8. Each channel is
                                        // then scaled by brightness and clamped to 0..255.
                                        int red = (vertexColor & 0xff903e) >> -1477831216;
                                        int green = 0xFF & vertexColor >> -498505848;
                                        red = (int) (red * brightness);
                                        int blue = 0xFF & vertexColor;

                                        if (red < 0)
                                            red = 0;
                                        else if (~red < -256)
                                            red = 255;

                                        green = (int) (green * brightness);
                                        if (green < 0)
                                            green = 0;
                                        else if (~green < -256)
                                            green = 255;

                                        blue = (int) (blue * brightness);
                                        if (blue < 0)
                                            blue = 0;
                                        else if (~blue < -256)
                                            blue = 255;
                                        // The channels are packed back as green at bit 8, red at
                                        // bit 16 and blue at bit 0.
                                        vertexColor = green << 1774338664 | red << -1871118576 | blue;
                                        if (flag != 0)
                                            vertexColor = actualColor;
                                    }
                                } else
                                    vertexColor = actualColor;
                                writeVertex: {
                                    // Both writers emit the same order: x, height, z, x, z, an
                                    // optional shade minus one, and an optional normal as X, Z, Y.
                                    if (!Stream.a()) {
                                        vertexStream.a((float) worldX);
                                        // The height is the interpolated ground height plus the
                                        // corner's tileHues value.
                                        vertexStream.a((float) (vertexHue + this.sampleAt(worldX, worldZ)));
                                        vertexStream.a((float) worldZ);
                                        vertexStream.a((float) worldX);
                                        vertexStream.a((float) worldZ);
                                        if (this.tileShades != null)
                                            vertexStream.a((float) (vertexShades == null ? 0 : -1 + vertexShades[tileVertexIndex]));
                                        if ((0x7 & this.renderFlags) == 0)
                                            break writeVertex;
                                        vertexStream.a(vertexNormalX);
                                        vertexStream.a(vertexNormalZ);
                                        vertexStream.a(vertexNormalY);
                                        if (flag == 0)
                                            break writeVertex;
                                    }
                                    vertexStream.b((float) worldX);
                                    vertexStream.b((float) (this.sampleAt(worldX, worldZ) + vertexHue));
                                    vertexStream.b((float) worldZ);
                                    vertexStream.b((float) worldX);
                                    vertexStream.b((float) worldZ);
                                    if (this.tileShades != null)
                                        vertexStream.b((float) (vertexShades != null ? -1 + vertexShades[tileVertexIndex] : 0));
                                    if ((0x7 & this.renderFlags) != 0) {
                                        vertexStream.b(vertexNormalX);
                                        vertexStream.b(vertexNormalZ);
                                        vertexStream.b(vertexNormalY);
                                    }
                                }
                                // colorFormat selects the writer for the colour, and the high byte
                                // is always set to 0xff.
                                if (this.renderContext.colorFormat == 0) {
                                    indexStream.d(vertexColor | 0xff000000);
                                    if (flag != 0)
                                        indexStream.a(0xff000000 | vertexColor);
                                } else
                                    indexStream.a(0xff000000 | vertexColor);
                                // The index is stored as a short and read back with & 0xFFFF, so
                                // indices up to 65535 can be addressed.
                                vertexIndex = this.vertexCount++;
                                vertexIndices[tileVertexIndex] = (short) vertexIndex;
                                if (tileType != -1)
                                    tileObjects[vertexIndex] = tileObjectList[tileVertexIndex];
                                vertexTileCache.put(vertexKey, -33, new CacheReference(vertexIndices[tileVertexIndex]));
                            }

                            // Every distinct object of the tile receives this vertex with its
                            // colour, shade and light factor, including a vertex reused from the
                            // cache.
                            for (int extra = 0, skipExtra = flag; skipExtra != 0 || extra < uniqueCount; extra++, skipExtra = 0)
                                scratchBuffer[extra].addVertex(actualColor, shade, vertexIndex, (byte) 91, vertexLightFactor);
                            this.levelIndex++;
                        }
                    }
                }
            }
            // Each vertex is marked once on its owner.
            for (int i = 0, skip = flag; skip != 0 || i < this.vertexCount; i++, skip = 0) {
                ArrayUtil owner = tileObjects[i];
                if (owner != null)
                    owner.markVertex(i, -125);
            }
            for (int plane = 0, skipPlane = flag; skipPlane != 0 || plane < this.originX; plane++, skipPlane = 0) {
                for (int x = 0, skipX = flag; skipX != 0 || x < this.originY; x++, skipX = 0) {
                    short[] triangles = this.tileIndices[x * this.originX + plane];
                    if (triangles != null) {
                        int triIdx = 0;
                        // Each triangle takes three entries, and triIdx counts the triangles of
                        // the tile.
                        for (int pos = 0, skipTri = flag; skipTri != 0 || pos < triangles.length; skipTri = 0) {
                            int triVertA = 0xFFFF & triangles[pos++];
                            int triVertB = triangles[pos++] & 0xFFFF;
                            int triVertC = triangles[pos++] & 0xFFFF;
                            ArrayUtil lhhA = tileObjects[triVertA];
                            ArrayUtil lhhB = tileObjects[triVertB];
                            ArrayUtil lhhC = tileObjects[triVertC];
                            ArrayUtil lhh = null;
                            if (lhhA != null) {
                                lhh = lhhA;
                                lhhA.addTriangle(true, x, plane, triIdx);
                            }
                            if (lhhB != null) {
                                lhhB.addTriangle(true, x, plane, triIdx);
                                // The object with the lowest sortKey among the triangle's owners
                                // is chosen. It marks every owned corner and records the triangle
                                // once more.
                                if (lhh == null || lhh.sortKey > lhhB.sortKey)
                                    lhh = lhhB;
                            }
                            if (lhhC != null) {
                                lhhC.addTriangle(true, x, plane, triIdx);
                                if (lhh == null || lhh.sortKey > lhhC.sortKey)
                                    lhh = lhhC;
                            }
                            if (lhh != null) {
                                if (lhhA != null)
                                    lhh.markVertex(triVertA, -120);
                                if (lhhB != null)
                                    lhh.markVertex(triVertB, -122);
                                if (lhhC != null)
                                    lhh.markVertex(triVertC, -118);
                                lhh.addTriangle(true, x, plane, triIdx);
                            }
                            triIdx++;
                        }
                    }
                }
            }
            // Both streams are finished before the buffers are uploaded.
            vertexStream.c();
            indexStream.c();
            this.staticVertexBuffer = this.renderContext.createVertexBuffer(false, (byte) -118);
            // The colours use a stride of 4 and the positions use a stride of vertexSize, each
            // covering vertexCount vertices.
            this.staticVertexBuffer.uploadData(indexBuffer, 4, this.vertexCount * 4, 35);
            this.dynamicVertexBuffer = this.renderContext.createVertexBuffer(false, (byte) 29);
            this.dynamicVertexBuffer.uploadData(vertexBuffer, vertexSize, this.vertexCount * vertexSize, 56);
            selectFormat: {
                // There are four formats. THREE is added when shades exist and ONE when the low
                // bits of renderFlags are set, which are the same conditions under which
                // vertexSize grew.
                if ((7 & this.renderFlags) == 0) {
                    if (this.tileShades != null) {
                        this.texturePass = this.renderContext.createVertexFormat(new ElementSource[]{new ElementSource(new LayerType[]{LayerType.ZERO,
                                LayerType.FOUR, LayerType.THREE}),
                                new ElementSource(LayerType.TWO)}, 74);
                        if (flag == 0)
                            break selectFormat;
                    }
                    this.texturePass = this.renderContext.createVertexFormat(new ElementSource[]{new ElementSource(new LayerType[]{LayerType.ZERO,
                            LayerType.FOUR}),
                            new ElementSource(LayerType.TWO)}, 45);
                    if (flag == 0)
                        break selectFormat;
                }
                if (this.tileShades != null) {
                    this.texturePass = this.renderContext.createVertexFormat(new ElementSource[]{new ElementSource(new LayerType[]{LayerType.ZERO,
                            LayerType.FOUR, LayerType.THREE,
                            LayerType.ONE}),
                            new ElementSource(LayerType.TWO)}, 107);
                    if (flag == 0)
                        break selectFormat;
                }
                this.texturePass = this.renderContext.createVertexFormat(new ElementSource[]{new ElementSource(new LayerType[]{LayerType.ZERO,
                        LayerType.FOUR, LayerType.ONE}),
                        new ElementSource(LayerType.TWO)}, 75);
            }
            // Keep only the objects that own vertices
            int keptCount = 0;
            // Compacts locs in place, so the first keptCount entries are the objects that received
            // vertices.
            for (int index = 0, skip = flag; skip != 0 || index < locs.length; index++, skip = 0) {
                if (locs[index].usedCount > 0)
                    locs[keptCount++] = locs[index];
            }
            this.visibleObjects = new ArrayUtil[keptCount];
            // Each kept object's sortKey is copied so that ParticleEmitter.sortLongs can order
            // visibleObjects by it.
            long[] keysCopy = new long[keptCount];
            for (int index = 0, skip = flag; skip != 0 || index < keptCount; index++, skip = 0) {
                ArrayUtil currentLoc = locs[index];
                keysCopy[index] = currentLoc.sortKey;
                this.visibleObjects[index] = currentLoc;
                currentLoc.finish(this.vertexCount, 4);
            }
            ParticleEmitter.sortLongs(keysCopy, -128, this.visibleObjects);
            // The overlay builds only after the grid buffers exist.
            if (this.overlayRenderer != null)
                this.overlayRenderer.build(-78);
        }
        buildCount++;
        // Build-time inputs are released even when nothing was built. fillLayers, drawLayers and
        // addTriangles read them and cannot run after this point.
        this.tileOffsetsY = null;
        this.tileVertexIds = null;
        this.tileSlopeY = null;
        this.tileSlopeZ = null;
        this.tileSlopeX = null;
        this.tileObjects = null;
        this.tileNormals = null;
        this.tileLightLevels = null;
        this.tileHues = null;
        this.tileShades = null;
        this.tileTypes = null;
        this.objectCache = null;
    }

    /**
     * This expands indexed triangles into flat per-vertex arrays, three entries per triangle, and
     * passes them to fillLayers. shades.length is the triangle count, and shadeVertexIds, shadeZs
     * and hues hold each triangle's three corner indices into vertexIds, vertexZs and the optional
     * colour arrays.
     */
    final void drawLayers(int plane, int x, int[] vertexIds, int[] vertexColors,
                          int[] vertexZs, int[] shadeColors, int[] shadeVertexIds, int[] shadeZs, int[] hues,
                          int[] shades, int[] texturePlanes, int[] textures, int[] shadeIds, int anchorX,
                          int anchorY, int offsetCode, boolean locked) {
        // Every output array has three entries per triangle, and every corner of a triangle
        // repeats that triangle's shades, textures, shadeIds and texturePlanes values. For
        // triangle 0 with corners (2, 5, 7), entries 0, 1 and 2 take vertexIds[2], vertexIds[5]
        // and vertexIds[7].
        int flag = client.flowFlag;
        fillLayersCount++;
        int size = shades.length;
        int[] xs = new int[size * 3];
        int[] ys = new int[size * 3];
        int[] zs = new int[size * 3];
        // types is always allocated, so when texturePlanes is null fillLayers still gets a
        // non-null array of zeros.
        int[] types = new int[size * 3];
        int[] hue = new int[size * 3];
        int[] shade = new int[size * 3];
        // Optional colour arrays stay null when their inputs are null, so fillLayers skips them.
        int[] vertexColorsCopy = vertexColors == null ? null : new int[size * 3];
        int[] shadeColorsCopy = shadeColors == null ? null : new int[3 * size];
        int originalIndex = 0;
        for (int index = 0, skip = flag; skip != 0 || index < size; index++, skip = 0) {
            int a = shadeVertexIds[index];
            int b = shadeZs[index];
            int c = hues[index];
            xs[originalIndex] = vertexIds[a];
            ys[originalIndex] = vertexZs[a];
            zs[originalIndex] = shades[index];
            hue[originalIndex] = textures[index];
            shade[originalIndex] = shadeIds[index];
            if (texturePlanes != null)
                types[originalIndex] = texturePlanes[index];
            if (vertexColors != null)
                vertexColorsCopy[originalIndex] = vertexColors[a];
            if (shadeColors != null)
                shadeColorsCopy[originalIndex] = shadeColors[a];
            originalIndex++;
            xs[originalIndex] = vertexIds[b];
            ys[originalIndex] = vertexZs[b];
            zs[originalIndex] = shades[index];
            hue[originalIndex] = textures[index];
            shade[originalIndex] = shadeIds[index];
            if (texturePlanes != null)
                types[originalIndex] = texturePlanes[index];
            if (vertexColors != null)
                vertexColorsCopy[originalIndex] = vertexColors[b];
            if (shadeColors != null)
                shadeColorsCopy[originalIndex] = shadeColors[b];
            originalIndex++;
            xs[originalIndex] = vertexIds[c];
            ys[originalIndex] = vertexZs[c];
            zs[originalIndex] = shades[index];
            hue[originalIndex] = textures[index];
            shade[originalIndex] = shadeIds[index];
            if (texturePlanes != null) {
                types[originalIndex] = texturePlanes[index];
            }
            if (vertexColors != null) {
                vertexColorsCopy[originalIndex] = vertexColors[c];
            }
            if (shadeColors != null)
                shadeColorsCopy[originalIndex] = shadeColors[c];
            originalIndex++;
        }
        // The arguments map as follows: xs becomes the x offsets, ys the z offsets, zs the ground
        // types, types the blend types, and hue and shade two of the five object-key values.
        // anchorX, anchorY and offsetCode are the remaining three key values.
        this.fillLayers(plane, x, xs, vertexColorsCopy, ys, shadeColorsCopy, zs, types, hue, shade, anchorX, anchorY, offsetCode, locked);
    }

    /**
     * Prepares the grid before any tile data arrives. It computes vertex normals from the second
     * array and the height range from heightMap, and it creates the overlay when bit 0x10 of
     * renderFlags is set.
     */
    TileRenderer3(RenderContext2 renderContext, int vertexZ, int renderFlags, int originX, int originY, int[][] heightMap,
                  int[][] vertexXOffsets, int tileSize) {
        super(originX, originY, tileSize);
        int flag = client.flowFlag;
        this.actorUpdater = new ActorUpdater();
        this.heightMap = heightMap;
        this.renderContext = renderContext;
        // this.shift is set by the superclass constructor, so it must come before this line.
        this.tileShift = -2 + this.shift;
        this.tileLightLevels = new byte[originX - -1][originY + 1];
        this.renderFlags = renderFlags;
        this.tileSize3 = 1 << this.tileShift;
        this.tileOffsetsY = new int[originX][originY][];
        this.tileTypes = new int[originX][originY][];
        this.tileVertexIds = new int[originX][originY][];
        this.tileNormals = new int[originX][originY][];
        this.tileSlopeZ = new float[1 + this.originX][this.originY + 1];
        this.tileSlopeY = new float[this.originX + 1][1 + this.originY];
        this.tileSlopeX = new float[1 + this.originX][1 + this.originY];
        this.tileObjects = new ArrayUtil[originX][originY][];
        this.tileIndices = new short[originY * originX][];
        // The names the shadow overlay (TileGrid3) reads the grid under.
        this.sizeX = this.originX;
        this.sizeY = this.originY;
        this.unit = this.tileSize;
        this.baseShift = this.shift;
        this.cellIndices = this.tileIndices;
        this.tileFlags = new byte[originX][originY];
        this.tileHues = new int[originX][originY][];

        // Both bounds are inclusive, so heightMap and the second array need originX + 1 by originY
        // + 1 entries.
        for (int j = 0, skipJ = flag; skipJ != 0 || j <= this.originY; j++, skipJ = 0) {
            for (int i = 0, skipI = flag; skipI != 0 || i <= this.originX; i++, skipI = 0) {
                int vertexHeight = this.heightMap[i][j];

                if (this.minHeight > vertexHeight)
                    this.minHeight = vertexHeight;

                if (this.maxHeight < vertexHeight)
                    this.maxHeight = vertexHeight;

                // The complemented test is i <= 0, so normals are computed only for vertices with
                // 1 ≤ i < originX and 1 ≤ j < originY.
                if (!(~i >= -1 || j <= 0 || this.originX <= i || this.originY <= j)) {
                    // Central differences span two tiles, which is why the vertical part below is
                    // 2 × tileSize.
                    int xOffset = (vertexXOffsets[1 + i][j] - vertexXOffsets[i + -1][j]);
                    int zOffset = (vertexXOffsets[i][1 + j] - vertexXOffsets[i][-1 + j]);
                    // slope is 1 divided by the length of (xOffset, 2 × tileSize, zOffset), so the
                    // three stored values form a unit vector.
                    float slope = (float) (1.0 / Math.sqrt(xOffset * xOffset - (-(4 * (tileSize * tileSize)) - zOffset * zOffset)));
                    this.tileSlopeX[i][j] = xOffset * slope;
                    // Flat ground gives X = 0, Z = −1 and Y = 0.
                    this.tileSlopeZ[i][j] = -tileSize * 2 * slope;
                    this.tileSlopeY[i][j] = zOffset * slope;
                }
            }
        }
        // Widening both bounds by one keeps maxHeight − minHeight at least 2, so the divisions in
        // markVisible never divide by zero.
        this.maxHeight++;
        this.minHeight--;
        this.objectCache = new NodeCache(128);
        if ((renderFlags & 0x10) != 0)
            this.overlayRenderer = new TileGrid3(renderContext, this);
    }

    /**
     * Bilinearly interpolates heightMap at world point (x, y) and returns 0 outside the grid. With
     * a tileSize of 128, a shift of 7, and x at 64 into a tile, the row value is the average of
     * its two vertices.
     */
    final int sampleAt(int x, int y) {
        sampleCalls++;
        int sampleX = x >> this.shift;
        int sampleY = y >> this.shift;
        if (sampleX < 0 || sampleY < 0 || -1 + this.originX < sampleX || -1 + this.originY < sampleY)
            return 0;
        // This takes the position within the tile by masking with tileSize − 1.
        int fractionX = -1 + this.tileSize & x;
        int fractionY = this.tileSize - 1 & y;
        // This interpolates along x on rows sampleY and sampleY + 1, then between the two rows
        // along y.
        int heightTopLeft = ((this.tileSize + -fractionX) * this.heightMap[sampleX][sampleY] - -(fractionX * this.heightMap[1 + sampleX][sampleY])) >> this.shift;
        int heightBotLeft = (this.heightMap[sampleX][1 + sampleY] * (this.tileSize - fractionX) - -(this.heightMap[sampleX + 1][sampleY - -1] * fractionX)) >> this.shift;
        return (heightTopLeft * (-fractionY + this.tileSize) + heightBotLeft * fractionY) >> this.shift;
    }

    static int sampleCalls;

    /**
     * Trims spaces from both ends, then keeps each accepted character in converted form. It
     * returns null for null input, for a trimmed length below minLength or above 12, or when
     * nothing is kept. For "  ab  " the trimmed length is 2.
     */
    static final String trimAndFilter(String input, int minLength) {
        int flag = client.flowFlag;
        stringCount++;

        if (input == null)
            return null;
        int start = 0;
        int length = input.length();
        if (flag != 0)
            start++;
        while (length > start && Tile.isSpace(input.charAt(start), 32))
            start++;
        if (flag != 0 && length > start)
            length--;
        while (~start > ~length && Tile.isSpace(input.charAt(length - 1), 32))
            length--;
        int maxLength = length - start;
        // The complemented test is maxLength > 12.
        if (maxLength < minLength || ~maxLength < -13)
            return null;

        StringBuffer buffer = new StringBuffer(maxLength);
        for (int index = start, skip = flag; skip != 0 || index < length; index++, skip = 0) {
            char character = input.charAt(index);

            if (CharPredicate.accepts(96, character)) {
                char converted = CharConverter.convert(124, character);
                // The complement test drops characters that convert to 0.
                if (~converted != -1)
                    buffer.append(converted);
            }
        }
        if (buffer.length() == 0)
            return null;
        return buffer.toString();
    }

    static int stringCount;
    static int tryPlaceCount;

    /**
     * Uses the same position conversion as drawAt and returns the overlay's answer, or false when
     * there is no overlay or no scope.
     */
    final boolean tryPlace(RenderNode scope, int currentSpeed, int widgetY, int currentHealth, int centerX, boolean health) {
        tryPlaceCount++;
        if (this.overlayRenderer == null || scope == null)
            return false;
        int sourceX = -(this.renderContext.heightSkewX * widgetY >> -1968025912) + currentSpeed >> this.renderContext.scaleShift;
        int sourceY = currentHealth - (this.renderContext.heightSkewZ * widgetY >> -284931416) >> this.renderContext.scaleShift;
        return this.overlayRenderer.tryPlace(scope, sourceY, sourceX, 0);
    }

    static int flagCount;

    /**
     * Only increments flagCount.
     */
    final void flagCell(int plane, int tile) {
        flagCount++;
    }

    /**
     * Any type other than -1 also sets cullMode to -32.
     */
    public static void clearCaches(int type) {
        if (type != -1)
            cullMode = -32;
        sceneObjects = null;
        scratchBuffer = null;
    }

    static int lookupNodeCount;

    /**
     * Scales one tile's triangle corners by scaleShift into shared static scratch arrays and fills
     * each triangle of positive winding into raster. It needs the tile arrays that buildGeometry
     * releases.
     */
    private final void addTriangles(int plane, int marker, int tile, TriangleRasterizer raster) {
        int flag = client.flowFlag;
        lookupNodeCount++;

        int[] triangleVertexX = this.tileVertexIds[plane][tile];
        int[] triangleVertexY = this.tileOffsetsY[plane][tile];
        int size = triangleVertexX.length;

        // The complement test is size > length, so the two shared arrays grow together and never
        // shrink.
        if (~size < ~LandscapeGrid.scratchBuffer.length) {
            LandscapeGrid.scratchBuffer = new int[size];
            ObjectDefinition3.cachedModelIds = new int[size];
        }
        for (int i = 0, skip = flag; skip != 0 || i < size; i++, skip = 0) {
            LandscapeGrid.scratchBuffer[i] = triangleVertexX[i] >> this.renderContext.scaleShift;
            ObjectDefinition3.cachedModelIds[i] = triangleVertexY[i] >> this.renderContext.scaleShift;
        }
        for (int i = 0, skip = flag; skip != 0 || i < size; skip = 0) {
            // Corners (0,0), (1,0) and (0,1) give (−1) × (−1) − (−1) × 0 = 1, so that triangle is
            // filled.
            int x1 = LandscapeGrid.scratchBuffer[i];
            int y1 = ObjectDefinition3.cachedModelIds[i++];
            int x2 = LandscapeGrid.scratchBuffer[i];
            int y2 = ObjectDefinition3.cachedModelIds[i++];
            int x3 = LandscapeGrid.scratchBuffer[i];
            int y3 = ObjectDefinition3.cachedModelIds[i++];
            // Only triangles with positive winding are drawn
            if ((y2 - y3) * (x1 - x2) - (x3 - x2) * (y2 - y1) > 0)
                raster.fillTriangle(y2, x1, x2, x3, y3, y1, -22653);
        }
        // Any marker other than -1 also drops objectCache.
        if (marker != -1)
            this.objectCache = null;
    }
}
