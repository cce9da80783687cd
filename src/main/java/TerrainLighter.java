/*
 * Builds and draws a lit terrain patch for one Clip. The constructor takes the tile window that
 * the Clip's radius covers and derives corner normals from region heights. It then counts triangle
 * corners from per-tile flags and emits each corner through shadeVertex, which writes a shaded
 * position and colour to vertexData and an index through flushBuffers, reusing tile-edge vertices.
 * The finished streams become buffers on the RenderContext and build state is dropped, so
 * drawVisibleTiles only draws the stored mesh. drawFilledCircle fills a disc in RasterState rows;
 * decodeModel parses a trailer-first byte blob.
 */
import java.util.Hashtable;

final class TerrainLighter extends CacheNode2 {
    static int renderCount;
    static int drawCount;
    static int decodeCount;
    static SoundMixer2 sharedCache;
    static int updateCount;

    /**
     * Inclusive tile-index bounds of the window the constructor scans; drawVisibleTiles tests the
     * visible square against them.
     */
    private int maxX;
    private RenderContext graphics;
    /**
     * Number of 16-bit indices written so far, passed as the draw count to drawIndexed.
     */
    private int vertexCount;
    private TileEntry colorAttrib;
    /**
     * Normal arrays are indexed [local x][local z] with one extra entry each way, so a tile's
     * corners at [bi..bi+1][s..s+1] all exist; all three are nulled when construction ends.
     */
    private float[][] normalY;
    private int minX;
    private int maxZ;
    private int minZ;
    private ByteStream vertexData;
    private TerrainRegion terrainData;
    private Clip camera;
    static ChainNode[][][] tiles;
    static int lightCallCount;
    /**
     * Next free vertex slot; each newly emitted vertex takes one, and that value is the index
     * written to indexData.
     */
    private int nextId;
    private float[][] normalZ;
    private BufferObject vertexBuffer;
    private TileEntry positionAttrib;
    private ByteStream indexData;
    /**
     * Maps packed (vz, vx) keys of tile-edge vertices to their slot so neighbouring tiles share
     * one vertex; it exists only while the constructor runs.
     */
    private NodeCache cache5;
    private ElementBuffer mesh;
    private float[][] normalX;
    static Hashtable cacheTable = new Hashtable<>();
    static int buildCount;

    // Emits one lit vertex; vertices on tile edges are shared through the position cache
    private final void shadeVertex(int z, int lx, int x, byte gate, int bi, int hz, int s) {
        lightCallCount++;
        long key = -1L;
        // World position is the tile index shifted by region.shift plus the in-tile offset, e.g.
        // with shift 7, tile 3 and offset 64 gives 3*128 + 64 = 448.
        int vx = x + (lx << terrainData.shift);
        int vz = z + (hz << terrainData.shift);
        int vy = terrainData.sampleAt(vx, vz);
        // Only offsets that are multiples of 128 on x or z are cached; the key puts the low 16
        // bits of vz above the low 16 bits of vx, so vx = 448, vz = 200 gives (200 << 16) | 448.
        if ((x & 127) == 0 || (z & 127) == 0) {
            key = ((long) vz << 16) & (65535L << 16) | (vx & 65535L);
            CacheNode2 cacheEntry = cache5.findByKey(32, key);
            // A cache hit appends only the existing slot's index and writes no new vertex data.
            if (cacheEntry != null) {
                flushBuffers(((CacheReference) cacheEntry).index, 0);
                return;
            }
        }
        // The cast keeps the low 16 bits of nextId, matching the 16-bit index format.
        short slot = (short) (nextId++);
        if (key != -1L) {
            cache5.put(key, -89, new CacheReference(slot));
        }
        float normalXVal;
        float normalYVal;
        float normalZVal;
        // Points at a tile corner take that corner's stored normal directly; bi and s are the
        // tile's column and row within the window.
        if (x == 0 && z == 0) {
            normalXVal = normalX[bi][s];
            normalYVal = normalY[bi][s];
            normalZVal = normalZ[bi][s];
        } else if (x == terrainData.tileSize && z == 0) {
            normalXVal = normalX[1 + bi][s];
            normalYVal = normalY[1 + bi][s];
            normalZVal = normalZ[1 + bi][s];
        } else if (x == terrainData.tileSize && z == terrainData.tileSize) {
            normalXVal = normalX[1 + bi][1 + s];
            normalYVal = normalY[1 + bi][1 + s];
            normalZVal = normalZ[1 + bi][1 + s];
        } else if (x == 0 && z == terrainData.tileSize) {
            normalXVal = normalX[bi][s + 1];
            normalYVal = normalY[bi][1 + s];
            normalZVal = normalZ[bi][1 + s];
        } else {
            // Interior points blend the four corner normals bilinearly, first along z on both x
            // columns and then along x; at the tile centre both ratios are 0.5, giving the plain
            // average of the four.
            float ratioX = (float) x / terrainData.tileSize;
            float ratioZ = (float) z / terrainData.tileSize;
            float n1x = normalX[bi][s];
            float n1y = normalY[bi][s];
            float n1z = normalZ[bi][s];
            float n2x = normalX[bi + 1][s];
            float n2y = normalY[bi + 1][s];
            float n2z = normalZ[bi + 1][s];
            float interpXZX = n1x + (normalX[bi][s + 1] - n1x) * ratioZ;
            float interpXZY = n1y + (normalY[bi][s + 1] - n1y) * ratioZ;
            float interpXZZ = n1z + (normalZ[bi][s + 1] - n1z) * ratioZ;
            float interpXNX = n2x + (normalX[bi + 1][s + 1] - n2x) * ratioZ;
            float interpXNY = n2y + (normalY[bi + 1][s + 1] - n2y) * ratioZ;
            float interpXNZ = n2z + (normalZ[bi + 1][s + 1] - n2z) * ratioZ;
            normalXVal = interpXZX + (interpXNX - interpXZX) * ratioX;
            normalYVal = interpXZY + (interpXNY - interpXZY) * ratioX;
            normalZVal = interpXZZ + (interpXNZ - interpXZZ) * ratioX;
        }

        // Direction from the vertex to the Clip position, normalised; intensity is 1 - (d/r)^2, so
        // d = r/2 gives 0.75 and anything past the radius clamps to 0.
        float dx = camera.getX(0) - vx;
        float dy = camera.getY((byte) -63) - vy;
        float dz = camera.getZ((byte) -114) - vz;
        float distance = (float) Math.sqrt(dy * dy + dx * dx + dz * dz);
        float lx2 = dx * (1.0F / distance);
        float lz = dz * (1.0F / distance);
        float ly = dy * (1.0F / distance);
        float falloff = distance / camera.getRadius(true);
        float intensity = 1.0F - falloff * falloff;
        if (intensity < 0.0F) {
            intensity = 0.0F;
        }

        // Facing term: the normal dotted with the unit direction, clamped at 0 so surfaces turned
        // away receive no light.
        float normalDot = normalXVal * lz + (lx2 * normalZVal + ly * normalYVal);
        if (normalDot < 0.0F) {
            normalDot = 0.0F;
        }

        // Brightness is doubled and capped at 1, e.g. intensity 0.75 with a dot of 0.5 gives 0.75,
        // while a dot of 1 gives 1.5, clamped to 1.
        float factor = intensity * normalDot * 2.0F;
        if (factor > 1.0F) {
            factor = 1.0F;
        }

        int baseColor = camera.getColor(14463);
        // Every call made by the constructor passes a gate above 36, so those calls reach the
        // writes below.
        if (gate <= 36) {
            return;
        }

        // Each channel of the Clip's packed RGB colour is scaled by factor; the 255 clamps keep
        // every value in byte range.
        int lr = baseColor >> 16 & 255;
        lr = (int) ((float) lr * factor);
        if (lr > 255) {
            lr = 255;
        }

        int lg = baseColor >> 8 & 255;
        lg = (int) (factor * (float) lg);
        if (lg > 255) {
            lg = 255;
        }

        int lb = baseColor & 255;
        lb = (int) ((float) lb * factor);
        if (lb > 255) {
            lb = 255;
        }

        // Each vertex is 16 bytes: x, y, z floats in the context's byte order, then R, G, B and a
        // fixed alpha of 255, matching the stride of 16 and colour offset of 12 set up in the
        // constructor.
        if (!graphics.littleEndian) {
            vertexData.writeFloat(-26561, (float) vx);
            vertexData.writeFloat(-26561, (float) vy);
            vertexData.writeFloat(-26561, (float) vz);
        } else {
            vertexData.writeFloatLE((float) vx, -11186);
            vertexData.writeFloatLE((float) vy, -11186);
            vertexData.writeFloatLE((float) vz, -11186);
        }

        vertexData.writeByte((byte) -82, lr);
        vertexData.writeByte((byte) -82, lg);
        vertexData.writeByte((byte) -82, lb);
        vertexData.writeByte((byte) -82, 255);
        // The index goes out only after the vertex bytes, so slot n always refers to the nth
        // vertex written.
        flushBuffers(slot, 0);
    }

    /**
     * Fills a disc of radius dy around (centerX, centerY) one horizontal span per row, using
     * integer midpoint stepping. Rows centerY-dy to centerY+dy must exist in RasterState.rows.
     */
    static final void drawFilledCircle(int widthValue, int centerX, int dy, int gate, int centerY) {
        drawCount++;
        // x walks out from the centre row while xEdge shrinks from the radius; xEdgeLimit tracks
        // x^2 - dy through the odd steps 1, 3, 5 in xEdgeNext. For dy = 2 the rows filled are
        // centreY ±2 across, centreY±1 ±2 across and centreY±2 ±1 across.
        int x = 0;
        int xEdge = dy;
        int xEdgeLimit = -dy;
        int xEdgeNext = -1;
        if (gate > -53) {
            drawFilledCircle(-28, 50, -89, -88, 97);
        }

        int[] rowCenter = RasterState.rows[centerY];
        AbstractPacketCodec.fillArray(centerX + dy, centerX - dy, false, widthValue, rowCenter);

        while (true) {
            // Stops once x reaches xEdge, the point where the two octants meet.
            if (x >= xEdge) {
                return;
            }

            xEdgeNext += 2;
            ++x;
            xEdgeLimit += xEdgeNext;
            // ~v <= -1 means v >= 0: once the error stops being negative the edge moves in by one
            // and rows ±xEdge get a span half-width of x.
            if (~xEdgeLimit <= -1) {
                --xEdge;
                xEdgeLimit -= xEdge << 1;
                int[] rowHigh = RasterState.rows[centerY + xEdge];
                int[] rowLow = RasterState.rows[centerY - xEdge];
                int right = centerX + x;
                int left = centerX - x;
                AbstractPacketCodec.fillArray(right, left, false, widthValue, rowHigh);
                AbstractPacketCodec.fillArray(right, left, false, widthValue, rowLow);
            }

            // Rows ±x take the span out to xEdge, mirroring the step above; some rows are filled
            // more than once.
            int xPlusX = centerX + xEdge;
            int xMinusX = centerX - xEdge;
            int[] rowUp = RasterState.rows[centerY + x];
            int[] rowDown = RasterState.rows[centerY - x];
            AbstractPacketCodec.fillArray(xPlusX, xMinusX, false, widthValue, rowUp);
            AbstractPacketCodec.fillArray(xPlusX, xMinusX, false, widthValue, rowDown);
        }
    }

    static final WidgetPanel decodeModel(byte[] raw, boolean abort) {
        decodeCount++;
        WidgetPanel model = new WidgetPanel();
        ByteStream stream = new ByteStream(raw);
        // The last two bytes give the size of the assignment tables; the trailer before them is 12
        // fixed bytes plus that size, e.g. 100 bytes with size 6 puts endOfData at 100 - 12 - 6 -
        // 2 = 80.
        stream.position = -2 + stream.data.length;
        int position = stream.readUnsignedShort((byte) -126);
        int endOfData = stream.data.length - 12 - position - 2;
        stream.position = endOfData;
        // Trailer layout: instruction count, four unsigned shorts, then a one-byte table count
        // followed by the tables.
        int count = stream.readInt(-122);
        model.tileX = stream.readUnsignedShort((byte) -124);
        model.mode = stream.readUnsignedShort((byte) -125);
        model.tileY = stream.readUnsignedShort((byte) -118);
        model.slot = stream.readUnsignedShort((byte) -120);
        int assignmentCount = stream.readUnsignedByte((byte) -114);
        // With abort set, null is returned after the header fields are read and before any table
        // or instruction is parsed.
        if (abort) {
            return null;
        }

        // ~n < -1 means n > 0, so no children array is made when the count is zero.
        if (~assignmentCount < -1) {
            model.children = new NodeCache[assignmentCount];

            for (int assignmentIndex = 0; assignmentIndex < assignmentCount; ++assignmentIndex) {
                int subLength = stream.readUnsignedShort((byte) -121);
                // Each table gets a capacity from nextPowerOfTwo of its entry count and holds int
                // key to StateHolder pairs.
                NodeCache sublist = new NodeCache(PingWorker.nextPowerOfTwo((byte) -125, subLength));
                model.children[assignmentIndex] = sublist;

                while (subLength-- > 0) {
                    int nodeKey = stream.readInt(-94);
                    int nodeVal = stream.readInt(-100);
                    sublist.put(nodeKey, -1, new StateHolder(nodeVal));
                }
            }
        }

        // Instructions run from offset 0, after a nullable name, up to endOfData; the arrays are
        // sized by count, so a body with more instructions than count throws
        // ArrayIndexOutOfBoundsException.
        stream.position = 0;
        model.name = stream.readNullableString(2081120600);
        model.offsets = new int[count];
        model.indices = new int[count];
        model.names = new String[count];

        for (int idx = 0; stream.position < endOfData; ++idx) {
            int opcode = stream.readUnsignedShort((byte) -122);
            // ~op == -4 means op == 3, a string operand; ~op > -101 means op < 100, which reads a
            // 4-byte int except for 21, 38 and 39; those and op >= 100 read one unsigned byte,
            // e.g. 5 reads an int, 38 a byte.
            if (~opcode == -4) {
                model.names[idx] = stream.readString(false).intern();
            } else if (~opcode > -101 && opcode != 21 && opcode != 38 && opcode != 39) {
                model.indices[idx] = stream.readInt(-122);
            } else {
                model.indices[idx] = stream.readUnsignedByte((byte) -119);
            }

            model.offsets[idx] = opcode;
        }

        return model;
    }

    /**
     * Appends one 16-bit index in the context's byte order and counts it; shadeVertex calls it for
     * both new and reused vertices.
     */
    private final void flushBuffers(short y, int gate) {
        updateCount++;
        if (!graphics.littleEndian) {
            indexData.writeShort(y, -103);
        } else {
            indexData.writeShortLE(y, 1502242504);
        }

        if (gate != 0) {
            flushBuffers((short) 25, -19);
        }

        vertexCount++;
    }

    final void drawVisibleTiles(int minVisibleX, byte gate, int minVisibleZ, int hz, boolean[][] visibilityMatrix) {
        renderCount++;
        if (mesh == null) {
            return;
        }

        // These four returns reject a window lying entirely outside the square of half-width hz
        // around (minVisibleX, minVisibleZ); ~a < ~b means a > b.
        if (this.minX > hz + minVisibleX) {
            return;
        }

        if (~(minVisibleX + -hz) < ~maxX) {
            return;
        }

        if (gate <= 100) {
            drawFilledCircle(47, -72, -48, -102, -15);
        }

        if (~minZ < ~(hz + minVisibleZ)) {
            return;
        }

        if (~maxZ > ~(minVisibleZ + -hz)) {
            return;
        }

        // Finds the first window tile strictly inside the square whose visibility cell, offset by
        // hz, is true; e.g. with hz = 25 a tile at minVisibleX maps to column 25.
        for (int vz = minZ; ~vz >= ~maxZ; ++vz) {
            for (int vx = this.minX; vx <= maxX; ++vx) {
                int matrixX = -minVisibleX + vx;
                int matrixZ = vz - minVisibleZ;
                if (matrixX > -hz && matrixX < hz && matrixZ > -hz && matrixZ < hz && visibilityMatrix[hz + matrixX][hz + matrixZ]) {
                    // The whole mesh is drawn in one call with the Clip intensity as alpha in the
                    // top byte, e.g. 0.5 gives 127, that is 0x7F000000; if no tile is visible
                    // nothing is drawn.
                    float alpha = camera.getIntensity((byte) -94);
                    int alphaInt = (int) (255.0F * alpha);
                    int color = alphaInt << 24;
                    graphics.setColor(color, -11148);
                    graphics.bindVertexAttributes(null, 0, null, positionAttrib, colorAttrib);
                    graphics.drawIndexed(-1, vertexCount, 4, 0, mesh);
                    return;
                }
            }
        }
    }

    TerrainLighter(RenderContext ctx, TerrainRegion region, Clip cam, int[] flags) {
        graphics = ctx;
        camera = cam;
        terrainData = region;
        // The window is the Clip's radius less half a tile around its x and z, in tile units; e.g.
        // radius 512, tileSize 128, shift 7 and x 1000 give 448, so minX = 552 >> 7 = 4 and maxX =
        // 1448 >> 7 = 11.
        int visibleDistance = camera.getRadius(true) - (region.tileSize >> 1);
        minX = (camera.getX(0) - visibleDistance) >> region.shift;
        maxX = (camera.getX(0) + visibleDistance) >> region.shift;
        minZ = (camera.getZ((byte) -125) - visibleDistance) >> region.shift;
        maxZ = (visibleDistance + camera.getZ((byte) -123)) >> region.shift;
        int width = (maxX - minX) + 1;
        int height = (maxZ - minZ) + 1;
        normalY = new float[width + 1][height + 1];
        normalZ = new float[width + 1][height + 1];
        normalX = new float[width + 1][height + 1];

        // Per-vertex normals from the height field's central differences
        int ny = 0;
        while (ny <= height) {
            int heightTile = ny + minZ;
            // Normals are computed only for tiles 1 to originY-2 on z and 1 to originX-2 on x, so
            // the ±1 neighbours exist; entries outside stay 0.
            if (heightTile > 0 && (~(region.originY - 1) < ~heightTile)) {
                for (int nx = 0; ~nx >= ~width; ++nx) {
                    int heightTileX = nx + minX;
                    if (~heightTileX < -1 && (~(-1 + region.originX) < ~heightTileX)) {
                        int deltaX = region.heightAt(1 + heightTileX, heightTile) - region.heightAt(-1 + heightTileX, heightTile);
                        int deltaZ = region.heightAt(heightTileX, 1 + heightTile) - region.heightAt(heightTileX, -1 + heightTile);
                        // The normal is (deltaX, -256, deltaZ) normalised, 65536 being 256
                        // squared; a flat spot gives invLen 1/256 and a y part of -1.
                        float invLen = (float) (1.0D / Math.sqrt((double) (deltaX * deltaX + deltaZ * deltaZ + 65536)));
                        // The x slope is stored in normalZ and the z slope in normalX, which is
                        // why shadeVertex pairs normalZ with the x direction and normalX with z.
                        normalZ[nx][ny] = (float) deltaX * invLen;
                        normalY[nx][ny] = invLen * -256.0F;
                        normalX[nx][ny] = (float) deltaZ * invLen;
                    }
                }
            }
            ++ny;
        }

        // First pass sizes the buffers: flags has one entry per window tile, z-major; flag 1 adds
        // 3 per triangle whose three texture entries are all set, and any other non-zero flag adds
        // 3.
        int cellCount = 0;
        int vertexIndexStart = 0;
        for (int cz = minZ; cz <= maxZ; ++cz) {
            // Rows outside the region still skip a full window row of flags so the index stays
            // aligned with the second pass.
            if (cz < 0 || cz >= region.originY) {
                vertexIndexStart += maxX - minX + 1;
            } else {
                for (int cx = minX; ~cx >= ~maxX; ++cx) {
                    if (cx >= 0 && cx < region.originX) {
                        int tileFlag = flags[vertexIndexStart];
                        int[] entryData = region.tileTextureIndex[cx][cz];
                        if (entryData != null && tileFlag != 0) {
                            if (tileFlag == 1) {
                                int face = 0;
                                while (face < entryData.length) {
                                    if (entryData[face] != -1 && entryData[face + 1] != -1 && entryData[face + 2] != -1) {
                                        cellCount += 3;
                                    }
                                    face += 3;
                                }
                            } else {
                                cellCount += 3;
                            }
                        }
                    }
                    ++vertexIndexStart;
                }
            }
        }

        // With no triangles the mesh stays null and drawVisibleTiles returns at once.
        if (cellCount <= 0) {
            vertexBuffer = null;
            mesh = null;
            colorAttrib = null;
            positionAttrib = null;
        } else {
            // Sizes follow cellCount: 2 bytes per index and 16 per vertex, and each index adds at
            // most one vertex.
            indexData = new ByteStream(cellCount * 2);
            vertexData = new ByteStream(cellCount * 16);
            cache5 = new NodeCache(PingWorker.nextPowerOfTwo((byte) -115, cellCount));
            int dataIndex = 0;
            int localZ = 0;

            // Second pass walks the same tiles and flags in the same order; localX and localZ
            // place the tile in the window and index the normal arrays.
            for (int zIndex = minZ; zIndex <= maxZ; ++zIndex) {
                if (zIndex >= 0 && zIndex < region.originY) {
                    int localX = 0;
                    for (int xIndex = minX; ~xIndex >= ~maxX; ++xIndex) {
                        if (xIndex >= 0 && xIndex < region.originX) {
                            int dataValue = flags[dataIndex];
                            int[] submesh = region.tileTextureIndex[xIndex][zIndex];
                            if (submesh != null && dataValue != 0) {
                                if (dataValue == 1) {
                                    int[] offsetsX = region.tileFaceIndex[xIndex][zIndex];
                                    int[] offsetsZ = region.tileHeights3[xIndex][zIndex];
                                    int face = 0;

                                    while (face < submesh.length) {
                                        // Flag 1 emits the tile's own triangles, taking in-tile x
                                        // from tileFaceIndex and z from tileHeights3, and skips
                                        // any triangle with a -1 texture entry.
                                        if (submesh[face] == -1 || submesh[1 + face] == -1 || submesh[2 + face] == -1) {
                                            face += 3;
                                        } else {
                                            shadeVertex(offsetsZ[face], xIndex, offsetsX[face], (byte) 113, localX, zIndex, localZ);
                                            ++face;
                                            shadeVertex(offsetsZ[face], xIndex, offsetsX[face], (byte) 117, localX, zIndex, localZ);
                                            ++face;
                                            shadeVertex(offsetsZ[face], xIndex, offsetsX[face], (byte) 100, localX, zIndex, localZ);
                                            ++face;
                                        }
                                    }
                                } else if (dataValue == 3) {
                                    // Flags 2 to 5 each emit one fixed triangle over three of the
                                    // tile's corners; flag 3 uses (x, z) = (0, 0), (tileSize, 0)
                                    // and (0, tileSize).
                                    shadeVertex(0, xIndex, 0, (byte) 104, localX, zIndex, localZ);
                                    shadeVertex(0, xIndex, region.tileSize, (byte) 81, localX, zIndex, localZ);
                                    shadeVertex(region.tileSize, xIndex, 0, (byte) 89, localX, zIndex, localZ);
                                } else if (dataValue == 2) {
                                    shadeVertex(0, xIndex, region.tileSize, (byte) 41, localX, zIndex, localZ);
                                    shadeVertex(region.tileSize, xIndex, region.tileSize, (byte) 105, localX, zIndex, localZ);
                                    shadeVertex(0, xIndex, 0, (byte) 45, localX, zIndex, localZ);
                                } else if (dataValue == 5) {
                                    shadeVertex(region.tileSize, xIndex, region.tileSize, (byte) 98, localX, zIndex, localZ);
                                    shadeVertex(region.tileSize, xIndex, 0, (byte) 95, localX, zIndex, localZ);
                                    shadeVertex(0, xIndex, region.tileSize, (byte) 58, localX, zIndex, localZ);
                                } else if (dataValue == 4) {
                                    shadeVertex(region.tileSize, xIndex, 0, (byte) 57, localX, zIndex, localZ);
                                    shadeVertex(0, xIndex, 0, (byte) 46, localX, zIndex, localZ);
                                    shadeVertex(region.tileSize, xIndex, region.tileSize, (byte) 83, localX, zIndex, localZ);
                                }
                            }
                        }
                        ++dataIndex;
                        ++localX;
                    }
                } else {
                    dataIndex += maxX - minX + 1;
                }

                ++localZ;
            }

            // These are OpenGL enum values: 5123 unsigned short indices, 5126 float positions with
            // 3 components at offset 0, and 5121 unsigned byte colours with 4 at offset 12.
            mesh = graphics.createIndexBuffer(indexData.position, false, indexData.data, 5123, -23702);
            vertexBuffer = graphics.createVertexBuffer(false, vertexData.data, 16, 4609, vertexData.position);
            positionAttrib = new TileEntry(vertexBuffer, 5126, 3, 0);
            colorAttrib = new TileEntry(vertexBuffer, 5121, 4, 12);
        }

        // Build-time streams, the edge cache and the normals are released; only the buffers and
        // attributes needed by drawVisibleTiles are kept.
        indexData = null;
        cache5 = null;
        normalX = null;
        normalY = null;
        normalZ = null;
        vertexData = null;
    }

    /**
     * Releases the shared static cache table, tile array and shared cache.
     */
    public static void reset(int h) {
        cacheTable = null;
        tiles = null;
        sharedCache = null;
        if (h != -12) {
            drawFilledCircle(91, -123, -26, -93, 110);
        }
    }
}
