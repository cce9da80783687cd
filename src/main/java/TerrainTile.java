/**
 * Terrain tile grid that bakes per-vertex light into byte grids and builds one render shape per
 * tile. Each grid uses either fillLayers or drawLayers, and each method throws once the other
 * one's grids exist.
 */
abstract class TerrainTile extends TileGrid2 {

    /**
     * Stores world, flags and vertexHeights as passed and fills the heights byte grid with
     * lighting. The grid has one entry per vertex, (sizeX + 1) by (sizeY + 1). The loop covers
     * only interior vertices 1..size-1 because it needs a neighbour on both sides of each axis, so
     * border entries stay 0.
     */
    TerrainTile(SoftwareRenderer2 world, int level, int flags, int sizeX, int sizeY, int[][] vertexHeights, int[][] heightMap, int scale) {
        super(sizeX, sizeY, scale);
        this.world = world;
        this.flags = flags;
        this.vertexHeights = vertexHeights;
        heights = new byte[sizeX + 1][sizeY + 1];

        // world.brightness divided by 512 is the base added to each vertex's lighting term.
        int brightnessBase = world.brightness >> 9;

        // Per-vertex lighting from the surface normal and the light direction
        for (int y = 1; y < sizeY; y++) {
            for (int x = 1; x < sizeX; x++) {
                int baseValue = brightnessBase;
                // Central differences of the neighbouring heightMap entries give the slope along x
                // and y. They are why the loop skips the border.
                int dx = heightMap[x + 1][y] - heightMap[x - 1][y];
                int dy = heightMap[x][y + 1] - heightMap[x][y - 1];
                // Example: a flat spot (dx = dy = 0) with scale 2 gives len = sqrt(1024) = 32, so
                // nx = 0, nz = 0 and ny = -1024 / 32 = -32.
                int len = (int) Math.sqrt(dx * dx + 512 * scale + dy * dy);
                int nx = (dx << 8) / len;
                int ny = -512 * scale / len;
                int nz = (dy << 8) / len;
                // Dot product of the normal with the light direction, shifted right by 17 and
                // added to the base; the result is then halved.
                int value = baseValue + (world.lightDirX * nx + world.lightDirY * ny + world.lightDirZ * nz >> 17);
                value = (int) ((float) value * 0.5F);

                // Clamping to 2..126 keeps the value inside a signed byte, whose maximum is 127,
                // so the cast below cannot wrap; for example 140 is stored as 126.
                if (value < 2) {
                    value = 2;
                } else if (value > 126) {
                    value = 126;
                }

                heights[x][y] = (byte) value;
            }
        }

        // Starts all zero. applyOffset raises entries, and every light read subtracts them from
        // heights.
        offsets = new byte[sizeX + 1][sizeY + 1];
    }

    /**
     * Raises offsets[x][y] to value when value is larger and never lowers it, so repeated calls
     * keep the maximum: stored 3, then 5 gives 5, then 4 leaves 5.
     */
    final void applyOffset(int x, int y, int value) {
        if (offsets[x][y] < value) {
            offsets[x][y] = (byte) value;
        }
    }

    abstract void flagCell(int x, int y);

    /**
     * Always returns false without touching the grids.
     */
    final boolean tryPlace(RenderNode node, int x, int y, int sizeX, int sizeY, boolean flag) {
        return false;
    }

    abstract void markVisible(int x, int y, int x2, int y2, int x3, int y3, int radius, boolean[][] mask);

    final void stampShape(RenderNode node, int x, int y, int sizeX, int sizeY, boolean flag) {
    }

    /**
     * After this both grids are null, so fillLayers and drawLayers must not run on this tile
     * grid again.
     */
    final void reset() {
        // Only the two lighting grids are dropped; vertexHeights and the shape grids keep what
        // fillLayers or drawLayers built.
        heights = null;
        offsets = null;
    }

    /**
     * Reads vertexHeights at a vertex directly, with no interpolation and no bounds check, unlike
     * sampleAt, which takes fine coordinates and returns 0 off the grid.
     */
    final int heightAt(int x, int y) {
        return vertexHeights[x][y];
    }

    /**
     * Ignores its arguments. Copies the twelve entries of world.camera into fields row by row:
     * m00, m01, m02 and tx into tone, saturation, tilt and shadowLevel; the m1x row and ty into
     * baseShade, sharpness, gamma and detail; the m2x row and tz into brightness, contrast,
     * ambient and ambientMax. It then resets lastIndex to -1.
     */
    void clearRegion(int x, int y, int radius, boolean[][] mask, boolean flag) {
        TileSettings settings = world.camera;
        lastIndex = -1;
        tone = settings.m00;
        saturation = settings.m01;
        tilt = settings.m02;
        shadowLevel = settings.tx;
        baseShade = settings.m10;
        sharpness = settings.m11;
        gamma = settings.m12;
        detail = settings.ty;
        brightness = settings.m20;
        contrast = settings.m21;
        ambient = settings.m22;
        ambientMax = settings.tz;
    }

    final RenderNode lookupNode(int x, int y, RenderNode node) {
        return null;
    }

    // Scales each RGB channel by the light factor, clamped to 2..253
    private static final int scaleColor(int color, int factor) {
        // Masking red in place and shifting by 23 equals red * factor >> 7, and the same holds for
        // green (>> 15) and blue (>> 7), so factor 128 leaves a channel unchanged. Example:
        // channel 200 with factor 64 gives 200 * 64 / 128 = 100.
        int red = (color & 16711680) * factor >> 23;

        if (red < 2) {
            red = 2;
        } else if (red > 253) {
            red = 253;
        }

        int green = (color & '\uff00') * factor >> 15;

        if (green < 2) {
            green = 2;
        } else if (green > 253) {
            green = 253;
        }

        int blue = (color & 255) * factor >> 7;

        if (blue < 2) {
            blue = 2;
        } else if (blue > 253) {
            blue = 253;
        }

        return (red << 16 | green << 8 | blue);
    }

    /**
     * For tile (x, y), converts the per-vertex colors and stores one of two shapes. A plain
     * two-triangle quad becomes one Face in quadShapes; any other layout becomes one OverlayData
     * triangle list in terrainShapes. The textures and alphas arrays are overwritten in place, so
     * passing the same arrays twice converts them twice.
     */
    final void fillLayers(int x, int y, int[] subX, int[] edgeOffsets, int[] subY, int[] lights, int[] textures, int[] alphas, int[] overlayIds, int[] overlayAlphas, int tint, int lightMax, int extra, boolean smooth) {
        // Both grids are created on the first call. If drawLayers already created overlayGrid,
        // mixing the two modes throws.
        if (quadShapes == null) {
            quadShapes = new Face[originX][originY];
            terrainShapes = new OverlayData[originX][originY];
        } else if (overlayGrid != null) {
            throw new IllegalStateException();
        }

        // With null or empty subX nothing is built, although the grids above may already have been
        // allocated.
        if (subX != null && subX.length != 0) {
            // Each color becomes its palette lookup shifted left by 8 with 255 in the low byte, so
            // every present color is nonzero and 0 can mark an input of -1. Later code recovers
            // the RGB with >> 8.
            for (int k = 0; k < textures.length; k++) {
                if (textures[k] == -1) {
                    textures[k] = 0;
                } else {
                    textures[k] = MapSceneLoader.indexTable[PingWorker.packHsl(127, textures[k]) & 65535] << 8 | 255;
                }
            }

            if (alphas != null) {
                for (int k = 0; k < alphas.length; k++) {
                    if (alphas[k] == -1) {
                        alphas[k] = 0;
                    } else {
                        alphas[k] = MapSceneLoader.indexTable[PingWorker.packHsl(127, alphas[k]) & 65535] << 8 | 255;
                    }
                }
            }

            // -1 means no vertex has been seen at that tile corner yet.
            boolean valid = true;
            int corner00 = -1;
            int corner10 = -1;
            int corner11 = -1;
            int corner01 = -1;

            // A plain quad: two triangles whose corners share one color each
            if (subX.length == 6) {
                // Records which vertex sits at each tile corner. A second vertex at the same
                // corner must carry the same converted color or the quad is rejected. Vertices off
                // the corners are skipped here.
                for (int v = 0; v < 6; v++) {
                    if (subX[v] == 0 && subY[v] == 0) {
                        if (corner00 != -1 && textures[corner00] != textures[v]) {
                            valid = false;
                            break;
                        }

                        corner00 = v;
                    } else if (subX[v] == tileSize && subY[v] == 0) {
                        if (corner10 != -1 && textures[corner10] != textures[v]) {
                            valid = false;
                            break;
                        }

                        corner10 = v;
                    } else if (subX[v] == tileSize && subY[v] == tileSize) {
                        if (corner11 != -1 && textures[corner11] != textures[v]) {
                            valid = false;
                            break;
                        }

                        corner11 = v;
                    } else if (subX[v] == 0 && subY[v] == tileSize) {
                        if (corner01 != -1 && textures[corner01] != textures[v]) {
                            valid = false;
                            break;
                        }

                        corner01 = v;
                    }
                }

                // All four corners must be present for the quad form.
                if (corner00 == -1 || corner10 == -1 || corner11 == -1 || corner01 == -1) {
                    valid = false;
                }

                if (valid) {
                    // Only the first four edge offsets are inspected; any nonzero one forces the
                    // triangle-list form.
                    if (edgeOffsets != null) {
                        for (int v = 0; v < 4; v++) {
                            if (edgeOffsets[v] != 0) {
                                valid = false;
                                break;
                            }
                        }
                    }

                    if (valid) {
                        // Vertices 1 to 3 must sit on vertex 0's coordinate or exactly one
                        // tileSize away on each axis. With tileSize 128 and subX[0] = 0, subX
                        // values of 0, 128 and -128 pass and 64 fails.
                        for (int v = 1; v < 4; v++) {
                            if (subX[v] != subX[0] && subX[v] != subX[0] + tileSize && subX[v] != subX[0] - tileSize) {
                                valid = false;
                                break;
                            }

                            if (subY[v] != subY[0] && subY[v] != subY[0] + tileSize && subY[v] != subY[0] - tileSize) {
                                valid = false;
                                break;
                            }
                        }
                    }
                }
            } else {
                // Any vertex count other than six goes to the triangle-list form.
                valid = false;
            }

            if (valid) {
                Face face = new Face();
                // The color test and the overlay id come from vertex 0, not from a corner index.
                int color0 = textures[0];
                int overlay0 = overlayIds[0];

                if (alphas != null) {
                    face.alphaColor = alphas[0] >> 8;

                    // With alphas, a colorless quad is kept and marked with flag bit 2. Without
                    // alphas it is dropped, and quadShapes[x][y] keeps whatever it held before.
                    if (color0 == 0) {
                        face.flags |= 2;
                    }
                } else if (color0 == 0) {
                    return;
                }

                // Flag bit 1 marks a tile whose four vertex heights are equal.
                if (vertexHeights[x][y] == vertexHeights[x + 1][y] && vertexHeights[x][y] == vertexHeights[x + 1][y + 1] && vertexHeights[x][y] == vertexHeights[x][y + 1]) {
                    face.flags |= 1;
                }

                // A visible overlay texture makes the four corner values plain light levels
                // (heights minus offsets) instead of colors, with the overlay id as textureId.
                if (overlay0 != -1 && (face.flags & 2) == 0 && !world.textureSource.getDefinition(-110, overlay0).hidden) {
                    face.color00 = heights[x][y] - offsets[x][y];
                    face.color10 = heights[x + 1][y] - offsets[x + 1][y];
                    face.color11 = heights[x + 1][y + 1] - offsets[x + 1][y + 1];
                    face.color01 = heights[x][y + 1] - offsets[x][y + 1];
                    face.textureId = (short) overlay0;
                } else {
                    int shadeA;

                    // Shade is the corner's light as a fraction of lightMax on a 0..255 scale; for
                    // example, light 50 of 200 gives 63. The lightMax check keeps the division
                    // from throwing when lightMax is 0, and shade then falls back to 0.
                    if (lights != null && lightMax != 0) {
                        shadeA = 255 * lights[corner00] / lightMax;

                        if (shadeA < 0) {
                            shadeA = 0;
                        } else if (shadeA > 255) {
                            shadeA = 255;
                        }
                    } else {
                        shadeA = 0;
                    }

                    // >> 8 undoes the earlier packing to get the RGB, and scaleColor scales it by
                    // the corner light. The result, tint and shadeA then go to
                    // ConfigRecord.blendColor. The same steps follow for the other three corners.
                    face.color00 = ConfigRecord.blendColor(scaleColor(textures[corner00] >> 8, heights[x][y] - offsets[x][y]), -102, tint, shadeA);

                    if (face.alphaColor != 0) {
                        // Subtraction binds tighter than the shift, so 255 minus the corner light
                        // is what moves into the bits from 25 up.
                        face.color00 |= 255 - (heights[x][y] - offsets[x][y]) << 25;
                    }

                    int shadeB;

                    if (lights != null && lightMax != 0) {
                        shadeB = 255 * lights[corner10] / lightMax;

                        if (shadeB < 0) {
                            shadeB = 0;
                        } else if (shadeB > 255) {
                            shadeB = 255;
                        }
                    } else {
                        shadeB = 0;
                    }

                    face.color10 = ConfigRecord.blendColor(scaleColor(textures[corner10] >> 8, heights[x + 1][y] - offsets[x + 1][y]), -84, tint, shadeB);

                    if (face.alphaColor != 0) {
                        face.color10 |= 255 - (heights[x + 1][y] - offsets[x + 1][y]) << 25;
                    }

                    int shadeC;

                    if (lights != null && lightMax != 0) {
                        shadeC = 255 * lights[corner11] / lightMax;

                        if (shadeC < 0) {
                            shadeC = 0;
                        } else if (shadeC > 255) {
                            shadeC = 255;
                        }
                    } else {
                        shadeC = 0;
                    }

                    face.color11 = ConfigRecord.blendColor(scaleColor(textures[corner11] >> 8, heights[x + 1][y + 1] - offsets[x + 1][y + 1]), -88, tint, shadeC);

                    if (face.alphaColor != 0) {
                        face.color11 |= 255 - (heights[x + 1][y + 1] - offsets[x + 1][y + 1]) << 25;
                    }

                    int shadeD;

                    if (lights != null && lightMax != 0) {
                        shadeD = 255 * lights[corner01] / lightMax;

                        if (shadeD < 0) {
                            shadeD = 0;
                        } else if (shadeD > 255) {
                            shadeD = 255;
                        }
                    } else {
                        shadeD = 0;
                    }

                    face.color01 = ConfigRecord.blendColor(scaleColor(textures[corner01] >> 8, heights[x][y + 1] - offsets[x][y + 1]), -87, tint, shadeD);
                    if (face.alphaColor != 0) {
                        face.color01 |= 255 - (heights[x][y + 1] - offsets[x][y + 1]) << 25;
                    }

                    // -1 marks the face as untextured.
                    face.textureId = -1;
                }

                // Raw light values go in per corner, read through the corner indices found above.
                if (lights != null) {
                    face.light11 = (short) lights[corner11];
                    face.light01 = (short) lights[corner01];
                    face.light10 = (short) lights[corner10];
                    face.light00 = (short) lights[corner00];
                }

                // link() runs before the face is stored; any earlier face at this cell is
                // replaced.
                face.link();
                quadShapes[x][y] = face;
            } else {
                // Triangle-list form: every vertex is kept and each consecutive three form one
                // triangle, so nine vertices give three triangles and seven give two.
                OverlayData overlay = new OverlayData();
                overlay.vertexCount = (short) subX.length;
                overlay.triangleCount = (short) (subX.length / 3);
                overlay.vertexX = new short[overlay.vertexCount];
                overlay.vertexHeight = new short[overlay.vertexCount];
                overlay.vertexY = new short[overlay.vertexCount];
                overlay.vertexColors = new int[overlay.vertexCount];

                if (lights != null) {
                    // Allocated only with lights. lights is then read at each vertex index, so it
                    // needs at least vertexCount entries.
                    overlay.vertexLights = new short[overlay.vertexCount];
                }

                for (int v = 0; v < overlay.vertexCount; v++) {
                    int px = subX[v];
                    int py = subY[v];
                    int unused = 0;
                    int height;

                    // Corner vertices take that corner's light; other vertices blend the four
                    // corners bilinearly.
                    if (px == 0 && py == 0) {
                        height = heights[x][y] - offsets[x][y];
                    } else if (px == 0 && py == tileSize) {
                        height = heights[x][y + 1] - offsets[x][y + 1];
                    } else if (px == tileSize && py == tileSize) {
                        height = heights[x + 1][y + 1] - offsets[x + 1][y + 1];
                    } else if (px == tileSize && py == 0) {
                        height = heights[x + 1][y] - offsets[x + 1][y];
                    } else {
                        int hA = (heights[x][y] - offsets[x][y]) * (tileSize - px) + (heights[x + 1][y] - offsets[x + 1][y]) * px;
                        int hB = (heights[x][y + 1] - offsets[x][y + 1]) * (tileSize - px) + (heights[x + 1][y + 1] - offsets[x + 1][y + 1]) * px;
                        // hA and hB blend along x on the two edges. The y blend and >> 2 * shift
                        // then divide by tileSize squared, treating tileSize as 1 << shift.
                        // Example with tileSize 128, shift 7, px = py = 64 and corner lights 40
                        // and 60 on top, 80 and 100 below: hA = 6400, hB = 11520, height = 1146880
                        // >> 14 = 70.
                        height = hA * (tileSize - py) + hB * py >> 2 * shift;
                    }

                    // Adding the tile origin in fine units to the local offset lets sampleAt
                    // return the interpolated vertex height at that exact point; vertexX and
                    // vertexY keep only the local offset.
                    int worldX = (x << shift) + px;
                    int worldY = (y << shift) + py;
                    overlay.vertexX[v] = (short) px;
                    overlay.vertexY[v] = (short) py;
                    overlay.vertexHeight[v] = (short) (sampleAt(worldX, worldY) + (edgeOffsets != null ? edgeOffsets[v] : 0));

                    // A negative light is clamped to 0 here; the quad form uses the difference as
                    // it is.
                    if (height < 0) {
                        height = 0;
                    }

                    // A vertex with a visible overlay texture stores the light level alone. A
                    // colorless vertex stores 0, or the light in the top bits when alphas is
                    // given. Any other vertex gets a lit color.
                    if (overlayIds[v] != -1 && !world.textureSource.getDefinition(-124, overlayIds[v]).hidden) {
                        overlay.vertexColors[v] = height;
                    } else if (textures[v] == 0) {
                        if (alphas != null) {
                            overlay.vertexColors[v] = height << 25;
                        } else {
                            overlay.vertexColors[v] = 0;
                        }
                    } else {
                        int shade = 0;

                        if (lights != null) {
                            // vertexLights is written only on this branch, so textured and
                            // colorless vertices keep 0 there even when lights was given.
                            short s = overlay.vertexLights[v] = (short) lights[v];

                            if (lightMax != 0) {
                                shade = 255 * s / lightMax;

                                if (shade < 0) {
                                    shade = 0;
                                } else if (shade > 255) {
                                    shade = 255;
                                }
                            }
                        }

                        overlay.vertexColors[v] = ConfigRecord.blendColor(scaleColor(textures[v] >> 8, height), -69, tint, shade);

                        if (alphas != null) {
                            // Here the light itself, not 255 minus it as in the quad form, is ORed
                            // into the bits from 25 up.
                            overlay.vertexColors[v] |= height << 25;
                        }
                    }
                }

                // Texture arrays are needed if any triangle's first vertex has a visible overlay
                // texture.
                boolean hasMask = false;
                for (int face = 0; face < overlay.triangleCount; face++) {
                    if (overlayIds[face * 3] != -1 && !world.textureSource.getDefinition(-103, overlayIds[face * 3]).hidden) {
                        hasMask = true;
                    }
                }

                if (alphas != null) {
                    overlay.triangleAlphaColors = new int[overlay.triangleCount];
                }

                if (hasMask) {
                    overlay.triangleTextures = new short[overlay.triangleCount];
                    overlay.triangleTextureScales = new short[overlay.triangleCount];
                }

                for (int face = 0; face < overlay.triangleCount; face++) {
                    int base = face * 3;

                    // Triangles whose first vertex has alpha 0 keep alpha color 0.
                    if (alphas != null && alphas[base] != 0) {
                        overlay.triangleAlphaColors[face] = alphas[base] >> 8;
                    }

                    if (hasMask) {
                        int b1 = base + 1;
                        int b2 = b1 + 1;
                        boolean hasAny = false;
                        boolean allOk = true;
                        int id0 = overlayIds[base];

                        if (id0 != -1 && !world.textureSource.getDefinition(-115, id0).hidden) {
                            hasAny = true;
                        } else {
                            allOk = false;
                        }

                        int id1 = overlayIds[b1];

                        if (id1 != -1 && !world.textureSource.getDefinition(-103, id1).hidden) {
                            hasAny = true;
                        } else {
                            allOk = false;
                        }

                        int id2 = overlayIds[b2];

                        if (id2 != -1 && !world.textureSource.getDefinition(-116, id2).hidden) {
                            hasAny = true;
                        } else {
                            allOk = false;
                        }

                        // Only a triangle whose three vertices all have visible textures is
                        // textured. It takes the third vertex's id, and the first vertex's
                        // overlayAlphas entry as scale.
                        if (allOk) {
                            overlay.triangleTextures[face] = (short) id2;
                            overlay.triangleTextureScales[face] = (short) overlayAlphas[base];
                        } else {
                            // Mixed triangle: fall back to the material's average color
                            if (hasAny) {
                                // Only the textured vertices are overwritten, with the material's
                                // average color looked up in the same palette table but without
                                // light scaling. The other vertices keep their lit color.
                                int idA = overlayIds[base];

                                if (idA != -1 && !world.textureSource.getDefinition(-127, idA).hidden) {
                                    overlay.vertexColors[base] = MapSceneLoader.indexTable[PingWorker.packHsl(127, world.textureSource.getDefinition(-118, idA).averageColor & 65535) & 65535];
                                }

                                int idB = overlayIds[b1];

                                if (idB != -1 && !world.textureSource.getDefinition(-128, idB).hidden) {
                                    overlay.vertexColors[b1] = MapSceneLoader.indexTable[PingWorker.packHsl(127, world.textureSource.getDefinition(-98, idB).averageColor & 65535) & 65535];
                                }

                                int idC = overlayIds[b2];

                                if (idC != -1 && !world.textureSource.getDefinition(-105, idC).hidden) {
                                    overlay.vertexColors[b2] = MapSceneLoader.indexTable[PingWorker.packHsl(127, world.textureSource.getDefinition(-101, idC).averageColor & 65535) & 65535];
                                }
                            }

                            // -1 marks the triangle as untextured, including when none of its
                            // vertices had a texture.
                            overlay.triangleTextures[face] = -1;
                        }
                    }
                }

                // quadShapes[x][y] is left as it was.
                overlay.link();
                terrainShapes[x][y] = overlay;
            }
        }
    }

    final void fillBuffer(Clip clip, int[] buffer) {
    }

    // Bilinear interpolation of the vertex heights at a fine-grained position
    final int sampleAt(int x, int y) {
        // Splits fine coordinates into a tile index (>> shift) and an offset inside the tile (&
        // tileSize - 1). Example with shift 7: x = 200 gives tile 1 and offset 72, so with heights
        // 100 and 228 the top blend is (100 * 56 + 228 * 72) >> 7 = 172.
        int tx = x >> shift;
        int ty = y >> shift;

        // Points off the grid, negative ones included, return 0. The reads at tx + 1 and ty + 1
        // need vertexHeights to be at least originX + 1 by originY + 1.
        if (tx >= 0 && ty >= 0 && tx <= originX - 1 && ty <= originY - 1) {
            int fx = x & tileSize - 1;
            int fy = y & tileSize - 1;
            int top = vertexHeights[tx][ty] * (tileSize - fx) + vertexHeights[tx + 1][ty] * fx >> shift;
            int bottom = vertexHeights[tx][ty + 1] * (tileSize - fx) + vertexHeights[tx + 1][ty + 1] * fx >> shift;
            return top * (tileSize - fy) + bottom * fy >> shift;
        } else {
            return 0;
        }
    }

    final boolean hasFlag(int flag) {
        // Nothing matches unless bit 8 of flags is set; then only 4, 8 and 9 do. Example: flags 12
        // gives true for 9 and false for 1.
        if ((flags & 8) == 0) {
            return false;
        } else if (flag == 4) {
            return true;
        } else if (flag == 8) {
            return true;
        } else if (flag == 9) {
            return true;
        } else {
            return false;
        }
    }

    final void applyMask(RenderNode node, int x, int y, int sizeX, int sizeY, boolean flag) {
    }

    /**
     * Builds either one OverlayFace or a ShapeData for tile (x, y). It is the counterpart of
     * fillLayers and throws once quad grids exist.
     */
    final void drawLayers(int x, int y, int[] subX, int[] edgeOffsets, int[] subY, int[] extra, int[] indices, int[] secondary, int[] tints, int[] textures, int[] altColors, int[] overlayIds, int[] overlayValues, int tint, int lightMax, int layer, boolean smooth) {
        // The grids are allocated on the first call only.
        if (overlayGrid == null) {
            overlayGrid = new OverlayFace[originX][originY];
            faceGrid = new ShapeData[originX][originY];
        } else if (quadShapes != null) {
            throw new IllegalStateException();
        }

        boolean simple = false;

        // The single-face form applies when there are exactly two triangles with the same color,
        // or with the same overlay id other than -1.
        if (textures.length == 2 && indices.length == 2 && (textures[0] == textures[1] || overlayIds[0] != -1 && overlayIds[0] == overlayIds[1])) {
            simple = true;
            // Only triangle 1's first vertex is checked, and it must lie on a tile corner;
            // triangle 0 is not checked. With tileSize 128, (128, 0) passes and (64, 0) fails.
            for (int k = 1; k < 2; k++) {
                int sx = subX[indices[k]];
                int sy = subY[indices[k]];
                if ((sx != 0 && sx != tileSize) || (sy != 0 && sy != tileSize)) {
                    simple = false;
                    break;
                }
            }
        }

        if (!simple) {
            // General form: every vertex is kept, and each triangle becomes a face unless it has
            // neither a primary nor an alternate color.
            ShapeData shape = new ShapeData();
            short vertexCount = (short) subX.length;
            short indexCount = (short) textures.length;
            shape.vertexCount = vertexCount;
            shape.vertexShade = new short[vertexCount];
            shape.vertexX = new short[vertexCount];
            shape.vertexHeight = new short[vertexCount];
            shape.vertexY = new short[vertexCount];

            // Uses the same corner-or-bilinear light rule as fillLayers, but floors at 2
            // instead of 0.
            for (int k = 0; k < vertexCount; k++) {
                int sx = subX[k];
                int sy = subY[k];

                if (sx == 0 && sy == 0) {
                    shape.vertexShade[k] = (short) (heights[x][y] - offsets[x][y]);
                } else if (sx == 0 && sy == tileSize) {
                    shape.vertexShade[k] = (short) (heights[x][y + 1] - offsets[x][y + 1]);
                } else if (sx == tileSize && sy == tileSize) {
                    shape.vertexShade[k] = (short) (heights[x + 1][y + 1] - offsets[x + 1][y + 1]);
                } else if (sx == tileSize && sy == 0) {
                    shape.vertexShade[k] = (short) (heights[x + 1][y] - offsets[x + 1][y]);
                } else {
                    int hA = (heights[x][y] - offsets[x][y]) * (tileSize - sx) + (heights[x + 1][y] - offsets[x + 1][y]) * sx;
                    int hB = (heights[x][y + 1] - offsets[x][y + 1]) * (tileSize - sx) + (heights[x + 1][y + 1] - offsets[x + 1][y + 1]) * sx;
                    shape.vertexShade[k] = (short) (hA * (tileSize - sy) + hB * sy >> 2 * shift);
                }

                int worldX = (x << shift) + sx;
                int worldY = (y << shift) + sy;
                shape.vertexX[k] = (short) sx;
                shape.vertexY[k] = (short) sy;
                // Height comes from sampleAt at the fine position plus the optional edge offset,
                // as in fillLayers.
                shape.vertexHeight[k] = (short) (sampleAt(worldX, worldY) + (edgeOffsets != null ? edgeOffsets[k] : 0));

                if (shape.vertexShade[k] < 2) {
                    shape.vertexShade[k] = 2;
                }
            }

            // count sets the face array sizes, while hasAlt looks at every triangle, counted or
            // not.
            boolean hasAlt = false;
            int count = 0;
            for (int k = 0; k < indexCount; k++) {
                if (textures[k] >= 0 || altColors != null && altColors[k] >= 0) {
                    count++;
                }
                if (overlayIds[k] != -1 && !world.textureSource.getDefinition(-111, overlayIds[k]).hidden) {
                    hasAlt = true;
                }
            }

            shape.faceColors = new int[count];
            if (altColors != null) {
                shape.faceAltColors = new int[count];
            }

            shape.faceIndexA = new short[count];
            shape.faceIndexB = new short[count];
            shape.faceIndexC = new short[count];

            if (hasAlt) {
                shape.faceTextures = new short[count];
                shape.faceTextureScales = new short[count];
            }

            // shape.faceCount advances once per kept face and serves as the write index into the
            // face arrays.
            for (int k = 0; k < indexCount; k++) {
                if (textures[k] >= 0 || altColors != null && altColors[k] >= 0) {
                    if (textures[k] >= 0) {
                        // Colors are stored as packHsl results, not as palette lookups as in
                        // fillLayers. -1 marks a face that has only an alternate color.
                        shape.faceColors[shape.faceCount] = PingWorker.packHsl(127, textures[k]);
                    } else {
                        shape.faceColors[shape.faceCount] = -1;
                    }

                    if (altColors != null) {
                        if (altColors[k] != -1) {
                            shape.faceAltColors[shape.faceCount] = PingWorker.packHsl(127, altColors[k]);
                        } else {
                            shape.faceAltColors[shape.faceCount] = -1;
                        }
                    }

                    // The three vertex indices of a face come from indices, secondary and tints at
                    // the same position.
                    shape.faceIndexA[shape.faceCount] = (short) indices[k];
                    shape.faceIndexB[shape.faceCount] = (short) secondary[k];
                    shape.faceIndexC[shape.faceCount] = (short) tints[k];

                    // Once any face is textured, faces without a visible texture get -1.
                    if (hasAlt) {
                        if (overlayIds[k] != -1 && !world.textureSource.getDefinition(-96, overlayIds[k]).hidden) {
                            shape.faceTextures[shape.faceCount] = (short) overlayIds[k];
                            shape.faceTextureScales[shape.faceCount] = (short) overlayValues[k];
                        } else {
                            shape.faceTextures[shape.faceCount] = -1;
                        }
                    }

                    shape.faceCount++;
                }
            }

            shape.link();
            faceGrid[x][y] = shape;
        } else if (textures[0] >= 0 || altColors != null && altColors[0] >= 0) {
            OverlayFace overlay = new OverlayFace();
            int primary = textures[0];
            int secondaryId = overlayIds[0];

            if (altColors != null) {
                // The alternate color uses corner (x, y)'s light only. With no primary color, flag
                // bit 2 is set, which also blocks the textured branch below.
                overlay.altColor = MidiSynth.mixVolume(PingWorker.packHsl(127, altColors[0]), 127, heights[x][y] - offsets[x][y]);

                if (primary == -1) {
                    overlay.flags |= 2;
                }
            }

            if (vertexHeights[x][y] == vertexHeights[x + 1][y] && vertexHeights[x][y] == vertexHeights[x + 1][y + 1] && vertexHeights[x][y] == vertexHeights[x][y + 1]) {
                overlay.flags |= 1;
            }

            // As in fillLayers' quad form, a visible texture stores plain corner light levels.
            if (secondaryId != -1 && (overlay.flags & 2) == 0 && !world.textureSource.getDefinition(-96, secondaryId).hidden) {
                overlay.color00 = (short) (heights[x][y] - offsets[x][y]);
                overlay.color10 = (short) (heights[x + 1][y] - offsets[x + 1][y]);
                overlay.color11 = (short) (heights[x + 1][y + 1] - offsets[x + 1][y + 1]);
                overlay.color01 = (short) (heights[x][y + 1] - offsets[x][y + 1]);
                overlay.textureId = (short) secondaryId;
            } else {
                // Otherwise the packed primary color goes to MidiSynth.mixVolume once per corner,
                // with that corner's light.
                short packed = PingWorker.packHsl(127, primary);
                overlay.color00 = (short) MidiSynth.mixVolume(packed, 127, heights[x][y] - offsets[x][y]);
                overlay.color10 = (short) MidiSynth.mixVolume(packed, 127, heights[x + 1][y] - offsets[x + 1][y]);
                overlay.color11 = (short) MidiSynth.mixVolume(packed, 127, heights[x + 1][y + 1] - offsets[x + 1][y + 1]);
                overlay.color01 = (short) MidiSynth.mixVolume(packed, 127, heights[x][y + 1] - offsets[x][y + 1]);
                overlay.textureId = -1;
            }

            overlay.link();
            overlayGrid[x][y] = overlay;
        }
    }

    /**
     * clearRegion resets this to -1.
     */
    int lastIndex = -1;

    int tone;

    int saturation;

    int contrast;

    int tilt;

    int shadowLevel;

    int ambientMax;

    int baseShade;

    int ambient;

    int sharpness;

    int gamma;

    int detail;

    int brightness;

    /**
     * Per-vertex light from the constructor: 2..126 inside, 0 on the border, and null after reset.
     */
    private byte[][] heights;

    /**
     * Bit 8 enables hasFlag.
     */
    private int flags;

    /**
     * Per-vertex maximums from applyOffset, subtracted from heights wherever a vertex light is
     * read.
     */
    private byte[][] offsets;
    /**
     * Stored as passed, not copied; read by heightAt, sampleAt and the flat-tile tests.
     */
    int[][] vertexHeights;
    /**
     * Filled by fillLayers; once they exist, drawLayers throws.
     */
    Face[][] quadShapes;
    OverlayData[][] terrainShapes;
    /**
     * Filled by drawLayers; once overlayGrid exists, fillLayers throws.
     */
    OverlayFace[][] overlayGrid;
    ShapeData[][] faceGrid;

    SoftwareRenderer2 world;
}
