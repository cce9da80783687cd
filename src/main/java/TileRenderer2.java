/**
 * Projects terrain cells through the camera and rasterises them as triangles on a PassState
 * canvas, in two modes. In the perspective mode, clearRegion loads the camera matrix into the
 * inherited fixed-point fields and walks a square of visible cells. For each cell, flagCell draws
 * it with renderTile (quad faces or per-vertex terrain shapes) or with renderShapes (overlay faces
 * or shape data). Both renderers drop any cell that reaches the near plane and fade or lower
 * corners lying beyond the far clip. In the map mode, markVisible sends a rectangle of cells to
 * renderTileLayer or renderOverlay, which lay each cell out as a flat square zoom/256 pixels wide
 * at a constant depth of 100. Both modes draw into arrays and a canvas taken from the
 * RenderBuffers object that world.submitTask returns for the calling thread; the static helpers
 * shadeRows and clearBuffers work on shared row and frame arrays instead.
 */
final class TileRenderer2 extends TerrainTile {
    /**
     * Created with 34 slots. resetState sets it to null, and so do the check-value tests in
     * shadeRows, renderOverlay and renderTileLayer.
     */
    static CachedTile[] cachedTiles = new CachedTile[34];
    /**
     * Call counters, each raised once on entry to one method: renderCalls by clearRegion,
     * renderTileCalls by flagCell, clearCalls by clearBuffers, layerCalls by renderTileLayer,
     * faceCalls by renderOverlay, regionCalls by markVisible, shadeCalls by shadeRows, shapeCalls
     * by renderShapes and tileCalls by renderTile. Nothing in this class resets them.
     */
    static int renderCalls;
    static int renderTileCalls;
    static int clearCalls;
    static int layerCalls;
    static int faceCalls;
    static int regionCalls;
    /**
     * Written only by resetState, which stores 90 in it whenever mode is anything other than -7.
     */
    static int resetValue;
    static int shadeCalls;
    static int shapeCalls;
    static int tileCalls;

    /**
     * Drops the tile cache array whatever mode is. Code that later indexes cachedTiles must create
     * a new array first, because the field is left null rather than emptied.
     */
    public static void resetState(byte mode) {
        cachedTiles = null;
        if (mode != -7) {
            resetValue = 90;
        }
    }

    /**
     * Projects one cell, given by column and row, and fills its triangles on canvas. A quad Face
     * is drawn as two triangles from its four corner heights; otherwise the terrainShapes entry is
     * projected vertex by vertex, with bufferB getting screen X, bufferA screen Y, depthBuf depth
     * and shadeBuf the fade of each vertex. lit switches from a plain fade, used only in
     * translucent worlds, to a fade that also lowers vertices. hidden returns before any
     * projection. The camera fields must already be loaded, as clearRegion does.
     */
    private final void renderTile(int row, int[] bufferA, PassState canvas, int[] shadeBuf, int column, int[] bufferB, boolean lit, boolean hidden, int[] depthBuf) {
        tileCalls++;
        // This read happens before the hidden test, so column and row must lie inside quadShapes
        // even for a hidden cell.
        final Face face = quadShapes[column][row];
        if (hidden) {
            return;
        }
        if (face != null) {
            // Flag bit 0x2 leaves the quad undrawn, and the method returns before projecting
            // anything.
            if ((face.flags & 0x2) != 0x0) {
                return;
            }
            // Corner world positions. Corners are numbered 1 = (x1,y1), 2 = (x2,y1), 3 = (x2,y2)
            // and 4 = (x1,y2), which match the Sw, Se, Ne and Nw colour and sink fields used
            // below. Example: tileSize 128, column 3 and row 5 give x from 384 to 512 and y from
            // 640 to 768.
            final int x1 = column * tileSize;
            final int x2 = x1 + tileSize;
            final int y1 = tileSize * row;
            final int y2 = tileSize + y1;
            // Per-corner fades. They stay 0, meaning no fade, unless a branch below sets them;
            // every path caps them at 255.
            int t1 = 0;
            int t2 = 0;
            int t3 = 0;
            int t4 = 0;
            int depth1;
            int depth2;
            int depth3;
            int depth4;
            int viewX1;
            int viewY1;
            int viewX2;
            int viewY2;
            int viewX3;
            int viewY3;
            int viewX4;
            int viewY4;
            int screenX1;
            int screenY1;
            int screenX2;
            int screenY2;
            int screenX3;
            int screenY3;
            int screenX4;
            int screenY4;
            // A flat quad (flag bit 0x1) takes this branch only when lit is false, and all four
            // corners reuse the height at (column,row). With lit set, even flat quads go through
            // the per-corner branch so that their corners can sink.
            if ((face.flags & 0x1) != 0x0 && !lit) {
                final int elevation = vertexHeights[column][row];
                // A lastIndex other than -1 gives all four corners one shared depth and skips the
                // near-plane tests. clearRegion sets it to -1, which turns on per-corner
                // perspective depths.
                if (lastIndex != -1) {
                    depth1 = depth2 = depth3 = depth4 = lastIndex;
                } else {
                    // Depth is the camera's third row: (brightness*x + contrast*height +
                    // ambient*y) >> 14, plus ambientMax. The shift removes the 2^14 scale of the
                    // matrix fields. Example: brightness 0, contrast 0, ambient 16384, y1 640 and
                    // ambientMax 100 give 640 + 100 = 740. heightTerm is computed once because
                    // every corner has the same height here.
                    final int heightTerm = elevation * contrast;
                    depth1 = ambientMax + (brightness * x1 + heightTerm + y1 * this.ambient >> 14);
                    // If any corner lies at or in front of world.nearPlane, the whole tile is
                    // dropped, so no partly clipped triangle is drawn. On this path the
                    // perspective divides below therefore only ever see depths beyond the near
                    // plane.
                    if (depth1 <= world.nearPlane) {
                        return;
                    }
                    depth2 = (heightTerm + x2 * brightness + y1 * this.ambient >> 14) + ambientMax;
                    if (world.nearPlane >= depth2) {
                        return;
                    }
                    depth3 = (this.ambient * y2 + heightTerm + brightness * x2 >> 14) + ambientMax;
                    if (world.nearPlane >= depth3) {
                        return;
                    }
                    depth4 = (heightTerm + x1 * brightness + y2 * this.ambient >> 14) + ambientMax;
                    if (depth4 <= world.nearPlane) {
                        return;
                    }
                }
                // In the unlit flat case, fading happens only in a translucent world; otherwise
                // t1..t4 stay 0 and the tile draws in its own colours.
                if (world.translucent) {
                    // fade toward the far clip, capped at 255
                    final int fade1 = depth1 - world.farClip;
                    // Example: depth 1100 with farClip 1000 gives a fade of 100. Depth 1400 gives
                    // 400, which is stored as 255. A depth at or inside farClip leaves the corner
                    // at 0.
                    if (fade1 > 0) {
                        t1 = fade1;
                        if (t1 > 255) {
                            t1 = 255;
                        }
                    }
                    final int fade2 = depth2 - world.farClip;
                    if (fade2 > 0) {
                        t2 = fade2;
                        if (t2 > 255) {
                            t2 = 255;
                        }
                    }
                    final int fade3 = depth3 - world.farClip;
                    if (fade3 > 0) {
                        t3 = fade3;
                        if (t3 > 255) {
                            t3 = 255;
                        }
                    }
                    final int fade4 = depth4 - world.farClip;
                    if (fade4 > 0) {
                        t4 = fade4;
                        if (t4 > 255) {
                            t4 = 255;
                        }
                    }
                }
                // The height parts of the view X and view Y rows, computed once because all four
                // corners share the height.
                final int heightX = elevation * saturation;
                final int heightY = elevation * sharpness;
                // View X = ((tone*x + saturation*h + tilt*y) >> 14) + shadowLevel, and view Y is
                // built the same way from baseShade, sharpness, gamma and detail. The screen
                // position is the canvas offset plus focal * view / depth, so larger depths pull a
                // point toward the offset. The view values are also handed to the textured fills.
                viewX1 = (y1 * this.tilt + (heightX + tone * x1) >> 14) + shadowLevel;
                screenX1 = world.focalX * viewX1 / depth1 + canvas.offsetX;
                viewY1 = (y1 * this.gamma + baseShade * x1 + heightY >> 14) + detail;
                viewX2 = shadowLevel + (this.tilt * y1 + (tone * x2 + heightX) >> 14);
                screenY1 = canvas.offsetY + viewY1 * world.focalY / depth1;
                viewY2 = (heightY + (baseShade * x2 + y1 * this.gamma) >> 14) + detail;
                screenX2 = viewX2 * world.focalX / depth2 + canvas.offsetX;
                screenY2 = world.focalY * viewY2 / depth2 + canvas.offsetY;
                viewX3 = (heightX + (tone * x2 + this.tilt * y2) >> 14) + shadowLevel;
                viewY3 = detail + (heightY + baseShade * x2 + y2 * this.gamma >> 14);
                screenX3 = canvas.offsetX + viewX3 * world.focalX / depth3;
                screenY3 = world.focalY * viewY3 / depth3 + canvas.offsetY;
                viewX4 = shadowLevel + (y2 * this.tilt + (tone * x1 + heightX) >> 14);
                screenX4 = viewX4 * world.focalX / depth4 + canvas.offsetX;
                viewY4 = (x1 * baseShade + heightY + y2 * this.gamma >> 14) + detail;
                screenY4 = canvas.offsetY + viewY4 * world.focalY / depth4;
            } else {
                // A sloped quad reads all four grid corners, so vertexHeights must have entries at
                // column+1 and row+1.
                int elevation = vertexHeights[column][row];
                int elevationRight = vertexHeights[column + 1][row];
                int elevationDiagonal = vertexHeights[column + 1][row + 1];
                int elevationUp = vertexHeights[column][row + 1];
                if (lastIndex != -1) {
                    depth1 = depth2 = depth3 = depth4 = lastIndex;
                } else {
                    depth1 = (contrast * elevation + (x1 * brightness + y1 * this.ambient) >> 14) + ambientMax;
                    if (depth1 <= world.nearPlane) {
                        return;
                    }
                    depth2 = (this.ambient * y1 + x2 * brightness + contrast * elevationRight >> 14) + ambientMax;
                    if (depth2 <= world.nearPlane) {
                        return;
                    }
                    depth3 = (x2 * brightness + contrast * elevationDiagonal + this.ambient * y2 >> 14) + ambientMax;
                    if (depth3 <= world.nearPlane) {
                        return;
                    }
                    depth4 = ambientMax + (x1 * brightness + contrast * elevationUp + this.ambient * y2 >> 14);
                    if (world.nearPlane >= depth4) {
                        return;
                    }
                }
                // The unlit path fades only in translucent worlds, exactly as the flat branch
                // does, and never changes the heights.
                if (!lit) {
                    if (world.translucent) {
                        final int fade1 = depth1 - world.farClip;
                        if (fade1 > 0) {
                            t1 = fade1;
                            if (t1 > 255) {
                                t1 = 255;
                            }
                        }
                        final int fade2 = depth2 - world.farClip;
                        if (fade2 > 0) {
                            t2 = fade2;
                            if (t2 > 255) {
                                t2 = 255;
                            }
                        }
                        final int fade3 = depth3 - world.farClip;
                        if (fade3 > 0) {
                            t3 = fade3;
                            if (t3 > 255) {
                                t3 = 255;
                            }
                        }
                        final int fade4 = depth4 - world.farClip;
                        if (fade4 > 0) {
                            t4 = fade4;
                            if (t4 > 255) {
                                t4 = 255;
                            }
                        }
                    }
                } else {
                    // the fade also lowers each corner by its sink factor
                    int fade1 = depth1 - world.farClip;
                    // Here the fade is clamped before the positive test and applied whether or not
                    // the world is translucent. Example: depth 1300 and farClip 1000 give 300,
                    // clamped to 255, so sink = sinkSw*255/255 = sinkSw. Depth 1128 gives 128;
                    // with sinkSw 64, sink = 64*128/255 = 32, and elevation drops by 32.
                    if (fade1 > 255) {
                        fade1 = 255;
                    }
                    if (fade1 > 0) {
                        t1 = fade1;
                        // Only a positive sink changes the height, so a zero or negative sink
                        // factor leaves the corner where it is.
                        final int sink = face.sinkSw * fade1 / 255;
                        if (sink > 0) {
                            elevation -= sink;
                        }
                    }
                    int fade2 = depth2 - world.farClip;
                    if (fade2 > 255) {
                        fade2 = 255;
                    }
                    if (fade2 > 0) {
                        t2 = fade2;
                        final int sink = face.sinkSe * fade2 / 255;
                        if (sink > 0) {
                            elevationRight -= sink;
                        }
                    }
                    int fade3 = depth3 - world.farClip;
                    if (fade3 > 255) {
                        fade3 = 255;
                    }
                    if (fade3 > 0) {
                        t3 = fade3;
                        final int sink = fade3 * face.sinkNe / 255;
                        if (sink > 0) {
                            elevationDiagonal -= sink;
                        }
                    }
                    int fade4 = depth4 - world.farClip;
                    if (fade4 > 255) {
                        fade4 = 255;
                    }
                    if (fade4 > 0) {
                        t4 = fade4;
                        final int sink = fade4 * face.sinkNw / 255;
                        if (sink > 0) {
                            elevationUp -= sink;
                        }
                    }
                }
                // Projection uses the lowered heights, but the depths were computed earlier from
                // the original heights. Sinking therefore moves a corner on screen without
                // changing its depth or its fade.
                viewX1 = (x1 * tone + saturation * elevation + y1 * this.tilt >> 14) + shadowLevel;
                viewY1 = detail + (y1 * this.gamma + x1 * baseShade + elevation * sharpness >> 14);
                screenX1 = world.focalX * viewX1 / depth1 + canvas.offsetX;
                screenY1 = canvas.offsetY + viewY1 * world.focalY / depth1;
                viewX2 = shadowLevel + (this.tilt * y1 + tone * x2 + saturation * elevationRight >> 14);
                screenX2 = world.focalX * viewX2 / depth2 + canvas.offsetX;
                viewY2 = detail + (x2 * baseShade + elevationRight * sharpness + y1 * this.gamma >> 14);
                screenY2 = canvas.offsetY + viewY2 * world.focalY / depth2;
                viewX3 = shadowLevel + (y2 * this.tilt + saturation * elevationDiagonal + tone * x2 >> 14);
                viewY3 = detail + (y2 * this.gamma + baseShade * x2 + elevationDiagonal * sharpness >> 14);
                screenX3 = canvas.offsetX + viewX3 * world.focalX / depth3;
                viewX4 = (this.tilt * y2 + (elevationUp * saturation + x1 * tone) >> 14) + shadowLevel;
                screenY3 = world.focalY * viewY3 / depth3 + canvas.offsetY;
                viewY4 = detail + (sharpness * elevationUp + x1 * baseShade + y2 * this.gamma >> 14);
                screenX4 = world.focalX * viewX4 / depth4 + canvas.offsetX;
                screenY4 = viewY4 * world.focalY / depth4 + canvas.offsetY;
            }
            // True when the quad has a texture whose definition's blendType passes hasFlag. Each
            // half then draws with canvas.tint at 100, and the tint is put back to 0 after the
            // fill.
            final boolean forceTextured = face.texture != -1 && hasFlag((int) world.textureSource.getDefinition(-97, face.texture).blendType);
            // Fade sum for the north-east triangle, made of corners 3, 4 and 2. Three corners at
            // 255 give 765, the largest value possible.
            final int fadeSum1 = t2 + t3 + t4;
            // back-face test for the north-east half of the tile
            if ((screenX3 - screenX4) * (screenY2 - screenY4) - (screenX2 - screenX4) * (screenY3 - screenY4) > 0) {
                // canvas.edge is true when any of the three screen X values lies left of 0 or
                // right of canvas.clipX. It is written again before each triangle, so each fill
                // sees the value for its own corners.
                canvas.edge = screenX3 < 0 || screenX4 < 0 || screenX2 < 0 || canvas.clipX < screenX3 || canvas.clipX < screenX4 || canvas.clipX < screenX2;
                // A fully faded triangle, with every corner at 255, is one flat fill in
                // world.colour; the texture and corner colours are ignored.
                if (fadeSum1 >= 765) {
                    canvas.fillTriangle(screenY3, screenY4, screenY2, screenX3, screenX4, screenX2, depth3, depth4, depth2, world.colour);
                } else {
                    if (forceTextured) {
                        canvas.tint = 100;
                    }
                    // With no corner faded, the corner colours are used directly. When a texture
                    // is set, the view positions and depths of the same three corners are passed
                    // as texture space.
                    if (fadeSum1 <= 0) {
                        if (face.texture < 0) {
                            canvas.fillTriangle(screenY3, screenY4, screenY2, screenX3, screenX4, screenX2, depth3, depth4, depth2, face.colourNe, face.colourNw, face.colourSe);
                        } else {
                            canvas.fillTriangle(screenY3, screenY4, screenY2, screenX3, screenX4, screenX2, depth3, depth4, depth2, face.colourNe, face.colourNw, face.colourSe, viewX3, viewX4, viewX2, viewY3, viewY4, viewY2, depth3, depth4, depth2, face.texture);
                        }
                    } else if (face.texture >= 0) {
                        // A partly faded textured triangle hands world.colour and the three corner
                        // fades to the fill, together with the texture data.
                        canvas.fillTriangle(screenY3, screenY4, screenY2, screenX3, screenX4, screenX2, depth3, depth4, depth2, world.colour, t3, t4, t2, face.colourNe, face.colourNw, face.colourSe, viewX3, viewX4, viewX2, viewY3, viewY4, viewY2, depth3, depth4, depth2, face.texture);
                    } else {
                        // A partly faded untextured triangle places each corner's fade in the top
                        // byte of world.colour (fade << 24) and passes it, with that corner's
                        // colour and 96, to ElementBuffer.blendColor. Example: t3 = 128 puts 0x80
                        // in bits 24 to 31.
                        canvas.fillTriangle(screenY3, screenY4, screenY2, screenX3, screenX4, screenX2, depth3, depth4, depth2, ElementBuffer.blendColor(world.colour | t3 << 24, face.colourNe, (byte) 96), ElementBuffer.blendColor(world.colour | t4 << 24, face.colourNw, (byte) 96), ElementBuffer.blendColor(t2 << 24 | world.colour, face.colourSe, (byte) 96));
                    }
                    // The tint is reset after every draw that is not fully faded, so the next
                    // triangle starts at 0 unless its own texture sets the tint.
                    canvas.tint = 0;
                }
            }
            // Fade sum for the south-west triangle, made of corners 1, 2 and 4.
            final int fadeSum2 = t4 + t1 + t2;
            // back-face test for the south-west half of the tile
            if ((screenX1 - screenX2) * (screenY4 - screenY2) - (screenY1 - screenY2) * (screenX4 - screenX2) > 0) {
                canvas.edge = screenX1 < 0 || screenX2 < 0 || screenX4 < 0 || canvas.clipX < screenX1 || canvas.clipX < screenX2 || canvas.clipX < screenX4;
                // The same cases as the other half, tested in reverse order. Below 765 the tinted
                // or blended fill runs and the method returns; at 765, control falls through to
                // the flat world.colour fill.
                if (fadeSum2 < 765) {
                    if (forceTextured) {
                        canvas.tint = 100;
                    }
                    if (fadeSum2 > 0) {
                        if (face.texture < 0) {
                            canvas.fillTriangle(screenY1, screenY2, screenY4, screenX1, screenX2, screenX4, depth1, depth2, depth4, ElementBuffer.blendColor(world.colour | t1 << 24, face.colourSw, (byte) 96), ElementBuffer.blendColor(t2 << 24 | world.colour, face.colourSe, (byte) 96), ElementBuffer.blendColor(world.colour | t4 << 24, face.colourNw, (byte) 96));
                        } else {
                            canvas.fillTriangle(screenY1, screenY2, screenY4, screenX1, screenX2, screenX4, depth1, depth2, depth4, world.colour, t1, t2, t4, face.colourSw, face.colourSe, face.colourNw, viewX1, viewX2, viewX4, viewY1, viewY2, viewY4, depth1, depth2, depth4, face.texture);
                        }
                    } else if (face.texture >= 0) {
                        canvas.fillTriangle(screenY1, screenY2, screenY4, screenX1, screenX2, screenX4, depth1, depth2, depth4, face.colourSw, face.colourSe, face.colourNw, viewX1, viewX2, viewX4, viewY1, viewY2, viewY4, depth1, depth2, depth4, face.texture);
                    } else {
                        canvas.fillTriangle(screenY1, screenY2, screenY4, screenX1, screenX2, screenX4, depth1, depth2, depth4, face.colourSw, face.colourSe, face.colourNw);
                    }
                    canvas.tint = 0;
                    return;
                }
                canvas.fillTriangle(screenY1, screenY2, screenY4, screenX1, screenX2, screenX4, depth1, depth2, depth4, world.colour);
            }
            // Quad cells end here. terrainShapes is read only when quadShapes has no entry for the
            // cell.
            return;
        }
        // Each vertex is projected into the caller's arrays by its index, so bufferA, bufferB,
        // shadeBuf and depthBuf must each hold at least tile.vertexCount entries.
        final OverlayData tile = terrainShapes[column][row];
        if (tile == null) {
            return;
        }
        // With a fixed depth (lastIndex is not -1), no near-plane test runs, and every vertex gets
        // the same depth and the same fade.
        if (lastIndex != -1) {
            for (int j = 0; j < tile.vertexCount; ++j) {
                // vertexX and vertexZ are offsets inside the cell; column << shift and row <<
                // shift move them to world position, while vertexY is the height.
                final int vx = tile.vertexX[j] + (column << shift);
                int vy = tile.vertexY[j];
                final int vz = tile.vertexZ[j] + (row << shift);
                // shadeBuf is cleared for each vertex, so a value left from an earlier cell does
                // not carry over.
                shadeBuf[j] = 0;
                if (!lit) {
                    if (world.translucent) {
                        final int fade = lastIndex - world.farClip;
                        if (fade > 0) {
                            shadeBuf[j] = fade;
                            if (shadeBuf[j] > 255) {
                                shadeBuf[j] = 255;
                            }
                        }
                    }
                } else {
                    // On the lit path the fade is capped at 255 before use, and vertexShade scales
                    // how far the vertex sinks. Example: fade 200 and vertexShade 51 give
                    // 51*200/255 = 40, so the vertex is drawn 40 height units lower.
                    int fade = lastIndex - world.farClip;
                    if (fade > 255) {
                        fade = 255;
                    }
                    if (fade > 0) {
                        shadeBuf[j] = fade;
                        final int sink = fade * tile.vertexShade[j] / 255;
                        if (sink > 0) {
                            vy -= sink;
                        }
                    }
                }
                final int viewX = shadowLevel + (vz * this.tilt + (saturation * vy + vx * tone) >> 14);
                final int viewY = (sharpness * vy + vx * baseShade + vz * this.gamma >> 14) + detail;
                bufferB[j] = canvas.offsetX + world.focalX * viewX / lastIndex;
                bufferA[j] = viewY * world.focalY / lastIndex + canvas.offsetY;
                depthBuf[j] = lastIndex;
            }
        } else {
            // In the perspective path, the first vertex at or in front of the near plane returns
            // from the whole method. Vertices before it are already written to the arrays, but
            // nothing is drawn for the cell.
            for (int j = 0; j < tile.vertexCount; ++j) {
                final int vx = tile.vertexX[j] + (column << shift);
                int vy = tile.vertexY[j];
                final int vz = tile.vertexZ[j] + (row << shift);
                // Depth is computed from the original height, before any sinking below lowers vy.
                final int depth = ambientMax + (vy * contrast + (vx * brightness + vz * this.ambient) >> 14);
                if (world.nearPlane >= depth) {
                    return;
                }
                shadeBuf[j] = 0;
                if (!lit) {
                    if (world.translucent) {
                        final int fade = depth - world.farClip;
                        if (fade > 0) {
                            shadeBuf[j] = fade;
                            if (shadeBuf[j] > 255) {
                                shadeBuf[j] = 255;
                            }
                        }
                    }
                } else {
                    int fade = depth - world.farClip;
                    if (fade > 255) {
                        fade = 255;
                    }
                    if (fade > 0) {
                        shadeBuf[j] = fade;
                        final int sink = tile.vertexShade[j] * fade / 255;
                        if (sink > 0) {
                            vy -= sink;
                        }
                    }
                }
                // Projection uses the lowered vy, while the depth stored for the vertex keeps its
                // unlowered value.
                final int viewY = (this.gamma * vz + baseShade * vx + sharpness * vy >> 14) + detail;
                final int viewX = (tone * vx + saturation * vy + this.tilt * vz >> 14) + shadowLevel;
                bufferB[j] = canvas.offsetX + world.focalX * viewX / depth;
                bufferA[j] = canvas.offsetY + world.focalY * viewY / depth;
                depthBuf[j] = depth;
            }
        }
        if (tile.faceTexture != null) {
            // Texture frame taken from the SW, SE and NW corners only, so vertexHeights must reach
            // column+1 and row+1.
            final int h1 = vertexHeights[column][row];
            final int h2 = vertexHeights[1 + column][row];
            final int h3 = vertexHeights[column][1 + row];
            final int tx1 = column * tileSize;
            final int tx2 = tx1 + tileSize;
            final int tz1 = tileSize * row;
            final int tz2 = tileSize + tz1;
            // texture space from the south-west, south-east and north-west corners
            final int originX = (tone * tx1 + saturation * h1 + tz1 * this.tilt >> 14) + shadowLevel;
            final int originY = (baseShade * tx1 + h1 * sharpness + tz1 * this.gamma >> 14) + detail;
            final int originDepth = ambientMax + (tx1 * brightness + (contrast * h1 + this.ambient * tz1) >> 14);
            // The origin, uEnd and vEnd values are those three corners run through the same camera
            // transform as quad corners. They are passed unchanged to every textured face fill of
            // the shape, so one texture frame spans the whole cell.
            final int uEndX = shadowLevel + (this.tilt * tz1 + (tone * tx2 + h2 * saturation) >> 14);
            final int uEndY = detail + (tz1 * this.gamma + (baseShade * tx2 + h2 * sharpness) >> 14);
            final int uEndDepth = (this.ambient * tz1 + contrast * h2 + brightness * tx2 >> 14) + ambientMax;
            final int vEndX = (this.tilt * tz2 + (tone * tx1 + h3 * saturation) >> 14) + shadowLevel;
            final int vEndY = detail + (this.gamma * tz2 + tx1 * baseShade + h3 * sharpness >> 14);
            final int vEndDepth = (brightness * tx1 + contrast * h3 + this.ambient * tz2 >> 14) + ambientMax;
            // Faces use vertices in consecutive triples: face k reads entries 3k, 3k+1 and 3k+2,
            // so vertexCount must cover 3*faceCount. Example: face 2 reads vertices 6, 7 and 8.
            for (int k = 0; k < tile.faceCount; ++k) {
                final int d1 = 3 * k;
                final int d2 = 1 + d1;
                final int d3 = d2 + 1;
                final int sx1 = bufferB[d1];
                final int sx2 = bufferB[d2];
                final int sx3 = bufferB[d3];
                final int sy1 = bufferA[d1];
                final int sy2 = bufferA[d2];
                final int sy3 = bufferA[d3];
                // Sum of the three vertex fades; 765 means all three reached 255.
                final int fadeSum = shadeBuf[d3] + shadeBuf[d2] + shadeBuf[d1];
                // Signed-area test: the face is kept when the cross product of (v1 - v2) and (v3 -
                // v2) is positive. Faces with zero area or the opposite winding are skipped.
                if ((sx1 - sx2) * (sy3 - sy2) - (sy1 - sy2) * (sx3 - sx2) > 0) {
                    canvas.edge = sx1 < 0 || sx2 < 0 || sx3 < 0 || canvas.clipX < sx1 || canvas.clipX < sx2 || sx3 > canvas.clipX;
                    final short texture = tile.faceTexture[k];
                    if (fadeSum >= 765) {
                        canvas.fillTriangle(sy1, sy2, sy3, sx1, sx2, sx3, depthBuf[d1], depthBuf[d2], depthBuf[d3], world.colour);
                    } else {
                        // A face whose texture definition's blendType passes hasFlag draws with
                        // tint 100.
                        if (texture != -1 && hasFlag((int) world.textureSource.getDefinition(-94, texture).blendType)) {
                            canvas.tint = 100;
                        }
                        if (fadeSum <= 0) {
                            if (texture == -1) {
                                // An untextured face is skipped when its first vertex colour is
                                // zero in its low 24 bits. The mask ignores the top byte, so
                                // 0xFF000000 is skipped as well.
                                if ((0xFFFFFF & tile.vertexColour[d1]) != 0) {
                                    canvas.fillTriangle(sy1, sy2, sy3, sx1, sx2, sx3, depthBuf[d1], depthBuf[d2], depthBuf[d3], tile.vertexColour[d1], tile.vertexColour[d2], tile.vertexColour[d3]);
                                }
                            } else {
                                canvas.fillTriangle(sy1, sy2, sy3, sx1, sx2, sx3, depthBuf[d1], depthBuf[d2], depthBuf[d3], tile.vertexColour[d1], tile.vertexColour[d2], tile.vertexColour[d3], originX, uEndX, vEndX, originY, uEndY, vEndY, originDepth, uEndDepth, vEndDepth, texture);
                            }
                        } else if (texture != -1) {
                            // A partly faded textured face gets world.colour and the vertex fades
                            // as separate arguments rather than colours blended beforehand.
                            canvas.fillTriangle(sy1, sy2, sy3, sx1, sx2, sx3, depthBuf[d1], depthBuf[d2], depthBuf[d3], world.colour, shadeBuf[d1], shadeBuf[d2], shadeBuf[d3], tile.vertexColour[d1], tile.vertexColour[d2], tile.vertexColour[d3], originX, uEndX, vEndX, originY, uEndY, vEndY, originDepth, uEndDepth, vEndDepth, texture);
                        } else if ((0xFFFFFF & tile.vertexColour[d1]) != 0) {
                            // A partly faded untextured face blends each vertex colour with
                            // world.colour, carrying that vertex's fade in the top byte.
                            canvas.fillTriangle(sy1, sy2, sy3, sx1, sx2, sx3, depthBuf[d1], depthBuf[d2], depthBuf[d3], ElementBuffer.blendColor(shadeBuf[d1] << 24 | world.colour, tile.vertexColour[d1], (byte) 96), ElementBuffer.blendColor(world.colour | shadeBuf[d2] << 24, tile.vertexColour[d2], (byte) 96), ElementBuffer.blendColor(world.colour | shadeBuf[d3] << 24, tile.vertexColour[d3], (byte) 96));
                        }
                        canvas.tint = 0;
                    }
                }
            }
            // Textured shapes end here; the loop below handles shapes that have no faceTexture.
            return;
        }
        // Untextured shape: the same triple layout, fade cases and colour test as above, with no
        // tint handling.
        for (int k = 0; k < tile.faceCount; ++k) {
            final int d1 = k * 3;
            final int d2 = 1 + d1;
            final int d3 = d2 + 1;
            final int sx1 = bufferB[d1];
            final int sx2 = bufferB[d2];
            final int sx3 = bufferB[d3];
            final int sy1 = bufferA[d1];
            final int sy2 = bufferA[d2];
            final int sy3 = bufferA[d3];
            final int fadeSum = shadeBuf[d2] + shadeBuf[d1] + shadeBuf[d3];
            // The same signed-area test with its factors reordered; a positive value still keeps
            // the face.
            if ((sy3 - sy2) * (sx1 - sx2) - (sx3 - sx2) * (sy1 - sy2) > 0) {
                canvas.edge = sx1 < 0 || sx2 < 0 || sx3 < 0 || sx1 > canvas.clipX || sx2 > canvas.clipX || canvas.clipX < sx3;
                if (fadeSum >= 765) {
                    canvas.fillTriangle(sy1, sy2, sy3, sx1, sx2, sx3, depthBuf[d1], depthBuf[d2], depthBuf[d3], world.colour);
                } else if (fadeSum <= 0) {
                    if ((0xFFFFFF & tile.vertexColour[d1]) != 0) {
                        canvas.fillTriangle(sy1, sy2, sy3, sx1, sx2, sx3, depthBuf[d1], depthBuf[d2], depthBuf[d3], tile.vertexColour[d1], tile.vertexColour[d2], tile.vertexColour[d3]);
                    }
                } else if ((0xFFFFFF & tile.vertexColour[d1]) != 0) {
                    // The partial fade here goes through ConfigRecord.blendColor, which takes the
                    // vertex colour, world.colour and the vertex fade as separate arguments.
                    canvas.fillTriangle(sy1, sy2, sy3, sx1, sx2, sx3, depthBuf[d1], depthBuf[d2], depthBuf[d3], ConfigRecord.blendColor(tile.vertexColour[d1], -111, world.colour, shadeBuf[d1]), ConfigRecord.blendColor(tile.vertexColour[d2], -116, world.colour, shadeBuf[d2]), ConfigRecord.blendColor(tile.vertexColour[d3], -127, world.colour, shadeBuf[d3]));
                }
            }
        }
    }

    /**
     * Loads the camera matrix into the fields that every projection reads and switches on
     * perspective depths by setting lastIndex to -1. It then draws each visible cell in a square
     * 2*range cells wide around (x1, y1). flagCell keeps using whatever camera was loaded here
     * last.
     */
    final void clearRegion(int x1, int y1, int range, boolean[][] visible, boolean dirty) {
        renderCalls++;
        final TileSettings tex = world.camera;
        lastIndex = -1;
        // Field mapping: tone, saturation, tilt and shadowLevel form the X row (m00, m01, m02,
        // tx); baseShade, sharpness, gamma and detail form the Y row; brightness, contrast,
        // ambient and ambientMax form the depth row.
        this.baseShade = tex.m10;
        this.ambient = tex.m22;
        this.gamma = tex.m12;
        this.tilt = tex.m02;
        this.detail = tex.ty;
        this.sharpness = tex.m11;
        this.shadowLevel = tex.tx;
        this.ambientMax = tex.tz;
        this.contrast = tex.m21;
        this.saturation = tex.m01;
        this.brightness = tex.m20;
        this.tone = tex.m00;
        // visible must be at least 2*range by 2*range. Index i maps to x1 + i - range, and j maps
        // to y1 + j - range. Example: range 2 and x1 10 cover x from 8 to 11, one cell more below
        // x1 than above it.
        for (int i = 0; i < range + range; ++i) {
            for (int j = 0; j < range + range; ++j) {
                if (visible[i][j]) {
                    final int x2 = x1 + (i + -range);
                    final int y2 = y1 + (j - -(-range));
                    // Only cells with 0 <= x2 < originX and 0 <= y2 < originY are drawn, even when
                    // visible marks others.
                    if (x2 >= 0 && originX > x2 && y2 >= 0 && originY > y2) {
                        flagCell(x2, y2);
                    }
                }
            }
        }
    }

    /**
     * Draws one cell with the calling thread's data: the result of
     * world.submitTask(Thread.currentThread()) is cast to RenderBuffers, and its arrays and
     * sampleStream canvas go to the cell renderer. Quad data wins; overlay data is used only when
     * quadShapes is null. x is the column and y is the row.
     */
    final void flagCell(int x, int y) {
        renderTileCalls++;
        final RenderBuffers local = (RenderBuffers) world.submitTask(Thread.currentThread());
        // The tint starts at 0 for each cell, so a tint left over from earlier work on this canvas
        // does not apply.
        local.sampleStream.tint = 0;
        if (quadShapes != null) {
            // world.dirty chooses the sinking fade, and hidden is always false from here.
            renderTile(y, local.bufferA, local.sampleStream, local.shadeBuf, x, local.bufferB, world.dirty, false, local.depthBuf);
        }
        else if (overlayGrid != null) {
            renderShapes(-1854471730, local.depthBuf, x, local.bufferA, local.bufferB, y, local.shadeBuf, local.sampleStream);
        }
    }

    /**
     * Passes every argument unchanged to TerrainTile.
     */
    TileRenderer2(SoftwareRenderer2 toolkit, int mode, int bits, int width, int length, int[][] heights, int[][] baseHeights, int size) {
        super(toolkit, mode, bits, width, length, heights, baseHeights, size);
    }

    /**
     * Draws a flat map of the overlay layer for cells minX to maxX-1 by minZ to maxZ-1. Each
     * visible cell becomes a square cell pixels wide: overlayGrid faces become two triangles, and
     * faceGrid shapes are scaled into the square. Every fill uses depth 100, and xs and ys must
     * hold as many entries as the largest shape's vertexCount.
     */
    private final void renderOverlay(int zoom, boolean[][] visible, int minZ, int maxX, int baseY, PassState canvas, int[] ys, int maxZ, int minX, int baseX, int[] xs, int check) {
        faceCalls++;
        // zoom counts 1/256 pixels: cell = zoom >> 8 is the square size, and offset = zoom *
        // rowCount / 256 puts the first row at the bottom so rows climb upward. Example: zoom
        // 1024, minZ 0 and maxZ 10 give cell 4 and offset 40, so row z spans baseY + 36 - 4*z to
        // baseY + 40 - 4*z.
        final int offset = zoom * (-minZ + maxZ) / 256;
        final int cell = zoom >> 8;
        // The world's visibility flag is saved, forced off for the pass and restored at the end.
        // canvas.done is false while drawing and true afterwards.
        final boolean wasVisible = ((PixelRenderer) world).isVisible;
        world.onVisibilityChanged(false);
        canvas.active = false;
        canvas.done = false;
        int px = baseX;
        int py = baseY + offset;
        // Any check other than 4995, the value markVisible passes, also clears cachedTiles.
        if (check != 4995) {
            cachedTiles = null;
        }
        for (int x = minX; x < maxX; ++x) {
            for (int z = minZ; z < maxZ; ++z) {
                // visible is indexed relative to the rectangle, so it must be at least (maxX-minX)
                // by (maxZ-minZ).
                if (visible[-minX + x][-minZ + z]) {
                    if (overlayGrid[x][z] == null) {
                        if (faceGrid[x][z] != null) {
                            final ShapeData sh = faceGrid[x][z];
                            for (int v = 0; v < sh.vertexCount; ++v) {
                                // Shape offsets are scaled from tile units to pixels by cell /
                                // tileSize, and the second offset is subtracted from py so that it
                                // runs upward with the rows. Example: tileSize 128, cell 4 and
                                // offset 64 give 2 pixels.
                                xs[v] = px + sh.vertexOffsetX[v] * cell / tileSize;
                                ys[v] = py - sh.vertexOffsetY[v] * cell / tileSize;
                            }
                            for (int t = 0; t < sh.triangleCount; ++t) {
                                final short a = sh.triA[t];
                                final short b = sh.triB[t];
                                final short c = sh.triC[t];
                                final int sx1 = xs[a];
                                final int sx2 = xs[b];
                                final int sx3 = xs[c];
                                final int sy1 = ys[a];
                                final int sy2 = ys[b];
                                final int sy3 = ys[c];
                                // Colour source for each triangle: a texture value is used
                                // directly as the colour, a faceColour entry goes through
                                // world.getTextureHeight, and otherwise faceType supplies it.
                                // MidiSynth.mixVolume combines the chosen colour with each
                                // vertex's colourA.
                                if (sh.texture != null && sh.texture[t] != -1) {
                                    final int colour = sh.texture[t];
                                    // With check at 4995, as markVisible passes, check - 4868 is
                                    // 127, the same value the other two calls pass.
                                    canvas.shadeTriangle(sy1, sy2, sy3, sx1, sx2, sx3, 100, 100, 100, MidiSynth.mixVolume(colour, 127, sh.colourA[a]), MidiSynth.mixVolume(colour, check - 4868, sh.colourA[b]), MidiSynth.mixVolume(colour, 127, sh.colourA[c]));
                                } else if (sh.faceColour != null && sh.faceColour[t] != -1) {
                                    final int colour = world.getTextureHeight(sh.faceColour[t]);
                                    // For check 4995, check ^ 0x13fc also gives 127.
                                    canvas.shadeTriangle(sy1, sy2, sy3, sx1, sx2, sx3, 100, 100, 100, MidiSynth.mixVolume(colour, 127, sh.colourA[a]), MidiSynth.mixVolume(colour, check ^ 0x13fc, sh.colourA[b]), MidiSynth.mixVolume(colour, 127, sh.colourA[c]));
                                } else {
                                    final int colour = sh.faceType[t];
                                    canvas.shadeTriangle(sy1, sy2, sy3, sx1, sx2, sx3, 100, 100, 100, MidiSynth.mixVolume(colour, 127, sh.colourA[a]), MidiSynth.mixVolume(colour, 127, sh.colourA[b]), MidiSynth.mixVolume(colour, 127, sh.colourA[c]));
                                }
                            }
                        }
                    } else {
                        final OverlayFace tile = overlayGrid[x][z];
                        // An overlay face uses its texture only when a texture is set, flag 0x2 is
                        // clear and colour is -1; in every other case it draws plain.
                        if (tile.texture == -1 || (tile.flags & 0x2) != 0 || tile.colour != -1) {
                            if (tile.colour != -1) {
                                final int colour = tile.colour;
                                // The square spans px to px+cell and py-cell to py. The first
                                // triangle takes the top-right, top-left and bottom-right corners,
                                // and the second the bottom-left, bottom-right and top-left. A
                                // single colour fills both halves.
                                canvas.shadeTriangle(-cell + py, -cell + py, py, cell + px, px, px + cell, 100, 100, 100, colour, colour, colour);
                                canvas.shadeTriangle(py, py, -cell + py, px, px + cell, px, 100, 100, 100, colour, colour, colour);
                            } else {
                                // A gradient built from the four corner colours, each masked to
                                // its low 16 bits: A at top-right, B at top-left, C at
                                // bottom-right and D at bottom-left.
                                canvas.shadeTriangle(py + -cell, py - cell, py, px + cell, px, cell + px, 100, 100, 100, 0xFFFF & tile.colourA, tile.colourB & 0xFFFF, tile.colourC & 0xFFFF);
                                canvas.shadeTriangle(py, py, -cell + py, px, px + cell, px, 100, 100, 100, 0xFFFF & tile.colourD, tile.colourC & 0xFFFF, tile.colourB & 0xFFFF);
                            }
                        } else {
                            // A textured overlay face mixes the colour from world.getTextureHeight
                            // with each corner's 16-bit colour.
                            final int colour = world.getTextureHeight(tile.texture);
                            canvas.shadeTriangle(py + -cell, -cell + py, py, px + cell, px, cell + px, 100, 100, 100, MidiSynth.mixVolume(colour, 127, 0xFFFF & tile.colourA), MidiSynth.mixVolume(colour, 127, 0xFFFF & tile.colourB), MidiSynth.mixVolume(colour, 127, tile.colourC & 0xFFFF));
                            canvas.shadeTriangle(py, py, -cell + py, px, cell + px, px, 100, 100, 100, MidiSynth.mixVolume(colour, check ^ 0x13fc, tile.colourD & 0xFFFF), MidiSynth.mixVolume(colour, 127, 0xFFFF & tile.colourC), MidiSynth.mixVolume(colour, 127, tile.colourB & 0xFFFF));
                        }
                    }
                }
                // Moves up one cell for each z. After each column, px steps right and py returns
                // to the bottom row.
                py -= cell;
            }
            px += cell;
            py = offset + baseY;
        }
        canvas.done = true;
        world.onVisibilityChanged(wasVisible);
    }

    /**
     * Perspective renderer for the overlay layer. It projects an OverlayFace as two corner
     * triangles, or else projects the faceGrid shape's vertices into bufferB (X), bufferA (Y) and
     * depthBuf, and fills the result on canvas. Unlike renderTile, it applies no fade or sinking.
     */
    private final void renderShapes(int check, int[] depthBuf, int column, int[] bufferA, int[] bufferB, int row, int[] shadeBuf, PassState canvas) {
        shapeCalls++;
        if (check != -1854471730) {
            this.renderTileLayer(105, 18, 83, null, null, -57, null, -88, 80, -20, -12, null);
        }
        final OverlayFace tile = overlayGrid[column][row];
        if (tile != null) {
            // Flag bit 0x2 leaves the face undrawn.
            if ((tile.flags & 0x2) != 0x0) {
                return;
            }
            final int x1 = column * tileSize;
            final int x2 = tileSize + x1;
            final int y1 = row * tileSize;
            final int y2 = y1 + tileSize;
            int depth1;
            int depth2;
            int depth3;
            int depth4;
            int viewX1;
            int viewY1;
            int viewX2;
            int viewY2;
            int viewX4;
            int viewY4;
            int screenX1;
            int screenY1;
            int screenX2;
            int screenY2;
            int screenX3;
            int screenY3;
            int screenX4;
            int screenY4;
            // Flag bit 0x1 makes the face flat at the height of (column,row). The fixed-depth and
            // near-plane rules are the same as in renderTile.
            if ((tile.flags & 0x1) != 0x0) {
                final int elevation = vertexHeights[column][row];
                if (lastIndex != -1) {
                    depth1 = depth2 = depth3 = depth4 = lastIndex;
                } else {
                    final int heightTerm = contrast * elevation;
                    depth1 = ambientMax + (this.ambient * y1 + (heightTerm + x1 * brightness) >> 14);
                    if (world.nearPlane >= depth1) {
                        return;
                    }
                    depth2 = ambientMax + (y1 * this.ambient + heightTerm + x2 * brightness >> 14);
                    if (depth2 <= world.nearPlane) {
                        return;
                    }
                    depth3 = (y2 * this.ambient + (brightness * x2 + heightTerm) >> 14) + ambientMax;
                    if (world.nearPlane >= depth3) {
                        return;
                    }
                    depth4 = (brightness * x1 + (heightTerm + y2 * this.ambient) >> 14) + ambientMax;
                    if (depth4 <= world.nearPlane) {
                        return;
                    }
                }
                final int heightX = elevation * saturation;
                viewX1 = shadowLevel + (heightX + (tone * x1 + this.tilt * y1) >> 14);
                final int heightY = elevation * sharpness;
                screenX1 = canvas.offsetX + viewX1 * world.focalX / depth1;
                viewY1 = detail + (x1 * baseShade + (heightY + y1 * this.gamma) >> 14);
                viewX2 = shadowLevel + (heightX + (tone * x2 + this.tilt * y1) >> 14);
                screenY1 = canvas.offsetY + viewY1 * world.focalY / depth1;
                viewY2 = (x2 * baseShade + heightY + this.gamma * y1 >> 14) + detail;
                screenX2 = world.focalX * viewX2 / depth2 + canvas.offsetX;
                screenY2 = canvas.offsetY + world.focalY * viewY2 / depth2;
                final int viewX3 = (x2 * tone + heightX + y2 * this.tilt >> 14) + shadowLevel;
                final int viewY3 = detail + (this.gamma * y2 + (heightY + x2 * baseShade) >> 14);
                screenX3 = viewX3 * world.focalX / depth3 + canvas.offsetX;
                viewX4 = shadowLevel + (this.tilt * y2 + (x1 * tone + heightX) >> 14);
                screenY3 = canvas.offsetY + viewY3 * world.focalY / depth3;
                viewY4 = detail + (baseShade * x1 + heightY + this.gamma * y2 >> 14);
                screenX4 = canvas.offsetX + world.focalX * viewX4 / depth4;
                screenY4 = canvas.offsetY + viewY4 * world.focalY / depth4;
            } else {
                // A sloped face reads four corner heights, so vertexHeights must reach column+1
                // and row+1.
                final int elevation = vertexHeights[column][row];
                final int elevationRight = vertexHeights[column + 1][row];
                final int elevationDiagonal = vertexHeights[1 + column][1 + row];
                final int elevationUp = vertexHeights[column][1 + row];
                if (lastIndex != -1) {
                    depth1 = depth2 = depth3 = depth4 = lastIndex;
                } else {
                    depth1 = (this.ambient * y1 + (elevation * contrast + x1 * brightness) >> 14) + ambientMax;
                    if (world.nearPlane >= depth1) {
                        return;
                    }
                    depth2 = (y1 * this.ambient + (elevationRight * contrast + brightness * x2) >> 14) + ambientMax;
                    if (world.nearPlane >= depth2) {
                        return;
                    }
                    depth3 = ambientMax + (contrast * elevationDiagonal + (x2 * brightness + this.ambient * y2) >> 14);
                    if (depth3 <= world.nearPlane) {
                        return;
                    }
                    depth4 = ambientMax + (y2 * this.ambient + (contrast * elevationUp + brightness * x1) >> 14);
                    if (world.nearPlane >= depth4) {
                        return;
                    }
                }
                viewX1 = shadowLevel + (tone * x1 + (elevation * saturation + this.tilt * y1) >> 14);
                screenX1 = canvas.offsetX + viewX1 * world.focalX / depth1;
                viewY1 = detail + (y1 * this.gamma + baseShade * x1 + sharpness * elevation >> 14);
                screenY1 = canvas.offsetY + viewY1 * world.focalY / depth1;
                viewX2 = shadowLevel + (this.tilt * y1 + saturation * elevationRight + tone * x2 >> 14);
                screenX2 = canvas.offsetX + viewX2 * world.focalX / depth2;
                viewY2 = (y1 * this.gamma + (sharpness * elevationRight + baseShade * x2) >> 14) + detail;
                final int viewX3 = shadowLevel + (y2 * this.tilt + (saturation * elevationDiagonal + x2 * tone) >> 14);
                screenY2 = viewY2 * world.focalY / depth2 + canvas.offsetY;
                final int viewY3 = detail + (x2 * baseShade + sharpness * elevationDiagonal + y2 * this.gamma >> 14);
                screenX3 = canvas.offsetX + world.focalX * viewX3 / depth3;
                viewX4 = (this.tilt * y2 + (saturation * elevationUp + tone * x1) >> 14) + shadowLevel;
                screenY3 = canvas.offsetY + world.focalY * viewY3 / depth3;
                screenX4 = world.focalX * viewX4 / depth4 + canvas.offsetX;
                viewY4 = detail + (elevationUp * sharpness + x1 * baseShade + y2 * this.gamma >> 14);
                screenY4 = viewY4 * world.focalY / depth4 + canvas.offsetY;
            }
            // back-face test for the north-east half of the tile
            if ((screenX3 - screenX4) * (screenY2 - screenY4) - (screenY3 - screenY4) * (screenX2 - screenX4) > 0) {
                canvas.edge = screenX3 < 0 || screenX4 < 0 || screenX2 < 0 || canvas.clipX < screenX3 || screenX4 > canvas.clipX || screenX2 > canvas.clipX;
                // Both halves pass the view positions and depths of corners 1, 2 and 4 as texture
                // space, so one texture frame covers the whole face. Untextured halves use
                // shadeTriangle with corner colours masked to 16 bits.
                if (tile.texture >= 0) {
                    if (hasFlag((int) world.textureSource.getDefinition(-99, tile.texture).blendType)) {
                        canvas.tint = 100;
                    }
                    canvas.fillTriangle(screenY3, screenY4, screenY2, screenX3, screenX4, screenX2, depth3, depth4, depth2, tile.colourA & 0xFFFF, tile.colourB & 0xFFFF, 0xFFFF & tile.colourC, viewX1, viewX2, viewX4, viewY1, viewY2, viewY4, depth1, depth2, depth4, tile.texture);
                    canvas.tint = 0;
                } else {
                    canvas.shadeTriangle(screenY3, screenY4, screenY2, screenX3, screenX4, screenX2, depth3, depth4, depth2, 0xFFFF & tile.colourA, 0xFFFF & tile.colourB, tile.colourC & 0xFFFF);
                }
            }
            // back-face test for the south-west half of the tile
            if ((screenX1 - screenX2) * (screenY4 - screenY2) - (screenX4 - screenX2) * (screenY1 - screenY2) > 0) {
                canvas.edge = screenX1 < 0 || screenX2 < 0 || screenX4 < 0 || screenX1 > canvas.clipX || screenX2 > canvas.clipX || canvas.clipX < screenX4;
                // An untextured south-west half returns right after its shade fill; a textured one
                // goes through the tint check and the tint reset.
                if (tile.texture < 0) {
                    canvas.shadeTriangle(screenY1, screenY2, screenY4, screenX1, screenX2, screenX4, depth1, depth2, depth4, 0xFFFF & tile.colourD, tile.colourC & 0xFFFF, tile.colourB & 0xFFFF);
                    return;
                }
                if (hasFlag((int) world.textureSource.getDefinition(check + 1854471624, tile.texture).blendType)) {
                    canvas.tint = 100;
                }
                canvas.fillTriangle(screenY1, screenY2, screenY4, screenX1, screenX2, screenX4, depth1, depth2, depth4, 0xFFFF & tile.colourD, tile.colourC & 0xFFFF, 0xFFFF & tile.colourB, viewX1, viewX2, viewX4, viewY1, viewY2, viewY4, depth1, depth2, depth4, tile.texture);
                canvas.tint = 0;
            }
            return;
        }
        // Shape data is drawn only when the cell has no overlay face.
        final ShapeData sh = faceGrid[column][row];
        if (sh == null) {
            return;
        }
        if (lastIndex == -1) {
            for (int j = 0; j < sh.vertexCount; ++j) {
                final int vx = sh.vertexOffsetX[j] + (column << shift);
                // baseX gives the vertex height in the transform. vertexOffsetX and vertexOffsetY
                // are in-cell offsets, moved to world position by column << shift and row <<
                // shift.
                final short height = sh.baseX[j];
                final int vz = sh.vertexOffsetY[j] + (row << shift);
                final int depth = ambientMax + (this.ambient * vz + (height * contrast + vx * brightness) >> 14);
                // The first vertex at or in front of the near plane ends the method, and nothing
                // is drawn for the cell.
                if (depth <= world.nearPlane) {
                    return;
                }
                final int viewY = (vz * this.gamma + sharpness * height + baseShade * vx >> 14) + detail;
                final int viewX = (height * saturation + (vx * tone + vz * this.tilt) >> 14) + shadowLevel;
                bufferB[j] = canvas.offsetX + viewX * world.focalX / depth;
                bufferA[j] = canvas.offsetY + world.focalY * viewY / depth;
                depthBuf[j] = depth;
            }
        } else {
            // Fixed depth: every vertex is divided by lastIndex, and no near-plane test runs.
            for (int j = 0; j < sh.vertexCount; ++j) {
                final int vx = sh.vertexOffsetX[j] + (column << shift);
                final short height = sh.baseX[j];
                final int vz = sh.vertexOffsetY[j] + (row << shift);
                final int viewY = (this.gamma * vz + (height * sharpness + vx * baseShade) >> 14) + detail;
                final int viewX = shadowLevel + (this.tilt * vz + (saturation * height + tone * vx) >> 14);
                bufferB[j] = canvas.offsetX + world.focalX * viewX / lastIndex;
                bufferA[j] = world.focalY * viewY / lastIndex + canvas.offsetY;
                depthBuf[j] = lastIndex;
            }
        }
        // Without faceColour, only faceType colours are drawn, and a faceType of -1 hides the
        // triangle.
        if (sh.faceColour == null) {
            for (int t = 0; t < sh.triangleCount; ++t) {
                final short a = sh.triA[t];
                final short b = sh.triB[t];
                final short c = sh.triC[t];
                final int sx1 = bufferB[a];
                final int sx2 = bufferB[b];
                final int sx3 = bufferB[c];
                final int sy1 = bufferA[a];
                final int sy2 = bufferA[b];
                final int sy3 = bufferA[c];
                // A positive signed area keeps the triangle, as in renderTile. canvas.edge is set
                // only for triangles that are actually filled.
                if ((sy3 - sy2) * (sx1 - sx2) - (sy1 - sy2) * (sx3 - sx2) > 0) {
                    final int colour = sh.faceType[t];
                    if (colour != -1) {
                        canvas.edge = sx1 < 0 || sx2 < 0 || sx3 < 0 || canvas.clipX < sx1 || canvas.clipX < sx2 || sx3 > canvas.clipX;
                        // With check at -1854471730, as flagCell passes, check + 1854471857 is
                        // 127, the value the third call passes.
                        canvas.shadeTriangle(sy1, sy2, sy3, sx1, sx2, sx3, depthBuf[a], depthBuf[b], depthBuf[c], MidiSynth.mixVolume(colour, check + 1854471857, sh.colourA[a]), MidiSynth.mixVolume(colour, check + 1854471857, sh.colourA[b]), MidiSynth.mixVolume(colour, 127, sh.colourA[c]));
                    }
                }
            }
            return;
        }
        // Texture frame from the SW, SE and NW corners, shared by every textured triangle of the
        // shape and built only when faceColour exists.
        final int h1 = vertexHeights[column][row];
        final int h2 = vertexHeights[1 + column][row];
        final int h3 = vertexHeights[column][row + 1];
        final int tx1 = tileSize * column;
        final int tx2 = tileSize + tx1;
        final int tz1 = tileSize * row;
        final int tz2 = tileSize + tz1;
        // texture space from the south-west, south-east and north-west corners
        final int originX = (tz1 * this.tilt + (h1 * saturation + tone * tx1) >> 14) + shadowLevel;
        final int originY = detail + (tx1 * baseShade + h1 * sharpness + this.gamma * tz1 >> 14);
        final int originDepth = (brightness * tx1 + (contrast * h1 + this.ambient * tz1) >> 14) + ambientMax;
        final int uEndX = shadowLevel + (h2 * saturation + (tx2 * tone + tz1 * this.tilt) >> 14);
        final int uEndY = (tz1 * this.gamma + baseShade * tx2 + sharpness * h2 >> 14) + detail;
        final int uEndDepth = ambientMax + (tz1 * this.ambient + h2 * contrast + brightness * tx2 >> 14);
        final int vEndX = shadowLevel + (tx1 * tone + h3 * saturation + this.tilt * tz2 >> 14);
        final int vEndY = detail + (this.gamma * tz2 + (h3 * sharpness + tx1 * baseShade) >> 14);
        final int vEndDepth = ambientMax + (this.ambient * tz2 + (contrast * h3 + brightness * tx1) >> 14);
        for (int t = 0; t < sh.triangleCount; ++t) {
            final short a = sh.triA[t];
            final short b = sh.triB[t];
            final short c = sh.triC[t];
            final int sx1 = bufferB[a];
            final int sx2 = bufferB[b];
            final int sx3 = bufferB[c];
            final int sy1 = bufferA[a];
            final int sy2 = bufferA[b];
            final int sy3 = bufferA[c];
            if ((sy3 - sy2) * (sx1 - sx2) - (sy1 - sy2) * (sx3 - sx2) > 0) {
                canvas.edge = sx1 < 0 || sx2 < 0 || sx3 < 0 || canvas.clipX < sx1 || canvas.clipX < sx2 || sx3 > canvas.clipX;
                // Here faceColour holds a texture id for each triangle. A value of -1 falls back
                // to the faceType colour, which is itself skipped when it is -1.
                final short texture = sh.faceColour[t];
                if (texture == -1) {
                    final int colour = sh.faceType[t];
                    if (colour != -1) {
                        // For flagCell's check value, check ^ 0x917701b1 also gives 127.
                        canvas.shadeTriangle(sy1, sy2, sy3, sx1, sx2, sx3, depthBuf[a], depthBuf[b], depthBuf[c], MidiSynth.mixVolume(colour, 127, sh.colourA[a]), MidiSynth.mixVolume(colour, check ^ 0x917701b1, sh.colourA[b]), MidiSynth.mixVolume(colour, 127, sh.colourA[c]));
                    }
                } else {
                    if (hasFlag((int) world.textureSource.getDefinition(check + 1854471629, texture).blendType)) {
                        canvas.tint = 100;
                    }
                    // Textured triangles pass the raw colourA values, whereas the shaded path
                    // mixes them with the faceType colour first.
                    canvas.fillTriangle(sy1, sy2, sy3, sx1, sx2, sx3, depthBuf[a], depthBuf[b], depthBuf[c], sh.colourA[a], sh.colourA[b], sh.colourA[c], originX, uEndX, vEndX, originY, uEndY, vEndY, originDepth, uEndDepth, vEndDepth, texture);
                    canvas.tint = 0;
                }
            }
        }
    }

    /**
     * Paints a framed rectangle into RasterState.rows over rows x1 to x3 inclusive and the column
     * span given by y1 and x2. The border is fy wide and painted with y2; the interior is painted
     * with z3. Example: x1 10, x3 30 and fy 2 fill rows 10, 11, 29 and 30 across the full width,
     * and split rows 12 to 28 into border, interior and border.
     */
    static final void shadeRows(final int flag, int x1, int y2, int x3, int z3, int fy, int x2, int y1) {
        shadeCalls++;
        final int innerTop = fy + x1;
        final int innerBottom = x3 - fy;
        // full-width rows in the first colour at the top
        for (int j = x1; j < innerTop; ++j) {
            ArrayUtil.fillArray(x2, y1, false, y2, RasterState.rows[j]);
        }
        // Inner column bounds lie fy in from each side. Example: y1 0, x2 100 and fy 2 give 2 and
        // 98.
        final int innerLeft = fy + y1;
        final int innerRight = x2 - fy;
        // full-width rows in the first colour at the bottom
        for (int j = x3; j > innerBottom; --j) {
            ArrayUtil.fillArray(x2, y1, false, y2, RasterState.rows[j]);
        }
        // rows between: both edges in the first colour, the middle in the second
        for (int j = innerTop; j <= innerBottom; ++j) {
            final int[] rowPixels = RasterState.rows[j];
            ArrayUtil.fillArray(innerLeft, y1, false, y2, rowPixels);
            ArrayUtil.fillArray(innerRight, innerLeft, false, z3, rowPixels);
            ArrayUtil.fillArray(x2, innerRight, false, y2, rowPixels);
        }
        // Any flag other than -31998 also clears cachedTiles.
        if (flag != -31998) {
            cachedTiles = null;
        }
    }

    /**
     * Entry point for the flat map pass over cells minX to maxX-1 by minZ to maxZ-1. It takes the
     * calling thread's buffers, clears edge and tint on their canvas and calls world.onCreate. It
     * then draws quad data through renderTileLayer or, when there is none, overlay data through
     * renderOverlay, passing bufferB as the X array and bufferA as the Y array.
     */
    final void markVisible(int baseX, int baseY, int zoom, int minX, int minZ, int maxX, int maxZ, boolean[][] visible) {
        regionCalls++;
        final RenderBuffers local = (RenderBuffers) world.submitTask(Thread.currentThread());
        final PassState layer = local.sampleStream;
        layer.edge = false;
        layer.tint = 0;
        world.onCreate();
        if (quadShapes == null) {
            if (overlayGrid != null) {
                this.renderOverlay(zoom, visible, minZ, maxX, baseY, layer, local.bufferA, maxZ, minX, baseX, local.bufferB, 4995);
            }
        }
        else {
            this.renderTileLayer(maxZ, minZ, minX, visible, layer, 8879, local.bufferB, zoom, baseX, baseY, maxX, local.bufferA);
        }
    }

    /**
     * Flat map pass for the quad layer, laid out like renderOverlay: each visible cell is a square
     * cell pixels wide, stacked upward from baseY + offset, and every fill uses depth 100. Quad
     * cells become two triangles; cells without a quad draw their terrainShapes triples scaled
     * into the square.
     */
    private final void renderTileLayer(int maxZ, int minZ, int minX, boolean[][] visible, PassState canvas, int check, int[] xs, int zoom, int baseX, int baseY, int maxX, int[] ys) {
        if (check != 8879) {
            cachedTiles = null;
        }
        layerCalls++;
        final int offset = zoom * (-minZ + maxZ) / 256;
        final int cell = zoom >> 8;
        final boolean wasVisible = ((PixelRenderer) world).isVisible;
        world.onVisibilityChanged(false);
        canvas.done = false;
        canvas.active = false;
        int px = baseX;
        int py = offset + baseY;
        for (int x = minX; x < maxX; ++x) {
            for (int z = minZ; z < maxZ; ++z) {
                if (visible[x - minX][z + -minZ]) {
                    if (quadShapes[x][z] == null) {
                        if (terrainShapes[x][z] != null) {
                            final OverlayData tile = terrainShapes[x][z];
                            for (int v = 0; v < tile.vertexCount; ++v) {
                                // px - -(...) adds the scaled X offset. vertexZ is subtracted from
                                // py, so offsets along the row move upward like the rows
                                // themselves.
                                xs[v] = px - -(tile.vertexX[v] * cell / tileSize);
                                ys[v] = py - cell * tile.vertexZ[v] / tileSize;
                            }
                            for (int f = 0; f < tile.faceCount; ++f) {
                                final int d1 = f * 3;
                                final int d2 = 1 + d1;
                                final int d3 = d2 + 1;
                                final int sx1 = xs[d1];
                                final int sx2 = xs[d2];
                                final int sx3 = xs[d3];
                                final int sy1 = ys[d1];
                                final int sy2 = ys[d2];
                                final int sy3 = ys[d3];
                                // A face with no faceColour, a zero faceColour, or a texture named
                                // in faceTexture draws from its texture colour or its vertex
                                // colours. Only a non-zero faceColour on an untextured face
                                // reaches the blended else branch.
                                if (tile.faceColour == null || tile.faceColour[f] == 0x0 || (tile.faceTexture != null && (tile.faceTexture == null || tile.faceTexture[f] != -1))) {
                                    if (tile.faceTexture != null && tile.faceTexture[f] != -1) {
                                        final int colour = world.getTextureHeight(tile.faceTexture[f]);
                                        // A textured face is drawn in one flat colour from
                                        // world.getTextureHeight at all three corners.
                                        canvas.shadeTriangle(sy1, sy2, sy3, sx1, sx2, sx3, 100, 100, 100, colour, colour, colour);
                                    } else {
                                        canvas.fillTriangle(sy1, sy2, sy3, sx1, sx2, sx3, 100, 100, 100, tile.vertexColour[d1], tile.vertexColour[d2], tile.vertexColour[d3]);
                                    }
                                } else {
                                    final int colour = tile.faceColour[f];
                                    // -(c & 0xFF000000) - 0x1000000 turns the vertex's top byte
                                    // into 255 minus itself and clears the low 24 bits. Example:
                                    // top byte 0x10 gives 0xEF000000, 0x00 gives 0xFF000000 and
                                    // 0xFF gives 0.
                                    canvas.fillTriangle(sy1, sy2, sy3, sx1, sx2, sx3, 100, 100, 100, ElementBuffer.blendColor(-(0xFF000000 & tile.vertexColour[d1]) - 0x1000000, colour, (byte) 96), ElementBuffer.blendColor(-0x1000000 + -(tile.vertexColour[d2] & 0xFF000000), colour, (byte) 96), ElementBuffer.blendColor(-0x1000000 + -(0xFF000000 & tile.vertexColour[d3]), colour, (byte) 96));
                                }
                            }
                        }
                    } else {
                        final Face quad = quadShapes[x][z];
                        // The same plain-versus-textured rule as renderOverlay, where an
                        // overrideColour other than 0 takes the plain branch.
                        if (quad.texture == -1 || (0x2 & quad.flags) != 0 || quad.overrideColour != 0) {
                            if (quad.overrideColour != 0) {
                                final int colour = quad.overrideColour;
                                // Only the top byte of each corner colour is blended with
                                // overrideColour, so the corners add their top byte and nothing
                                // else.
                                canvas.fillTriangle(py + -cell, -cell + py, py, px + cell, px, cell + px, 100, 100, 100, ElementBuffer.blendColor(quad.colourNe & 0xFF000000, colour, (byte) 96), ElementBuffer.blendColor(0xFF000000 & quad.colourNw, colour, (byte) 96), ElementBuffer.blendColor(quad.colourSe & 0xFF000000, colour, (byte) 96));
                                canvas.fillTriangle(py, py, py - cell, px, px + cell, px, 100, 100, 100, ElementBuffer.blendColor(0xFF000000 & quad.colourSw, colour, (byte) 96), ElementBuffer.blendColor(0xFF000000 & quad.colourSe, colour, (byte) 96), ElementBuffer.blendColor(0xFF000000 & quad.colourNw, colour, (byte) 96));
                            } else {
                                // Corner colours follow the compass: Ne at top-right, Nw at
                                // top-left, Se at bottom-right and Sw at bottom-left, the same
                                // corners renderTile uses for its two halves.
                                canvas.fillTriangle(-cell + py, -cell + py, py, cell + px, px, px - -cell, 100, 100, 100, quad.colourNe, quad.colourNw, quad.colourSe);
                                canvas.fillTriangle(py, py, py - cell, px, px + cell, px, 100, 100, 100, quad.colourSw, quad.colourSe, quad.colourNw);
                            }
                        } else {
                            final int colour = world.getTextureHeight(quad.texture);
                            // With check at 8879, as markVisible passes, check - 8752 and check ^
                            // 0x22d0 both give 127, the value the remaining calls pass.
                            canvas.shadeTriangle(-cell + py, py - cell, py, px + cell, px, px - -cell, 100, 100, 100, MidiSynth.mixVolume(colour, check - 8752, quad.colourNe), MidiSynth.mixVolume(colour, check ^ 0x22d0, quad.colourNw), MidiSynth.mixVolume(colour, check ^ 0x22d0, quad.colourSe));
                            canvas.shadeTriangle(py, py, -cell + py, px, px + cell, px, 100, 100, 100, MidiSynth.mixVolume(colour, check - 8752, quad.colourSw), MidiSynth.mixVolume(colour, 127, quad.colourSe), MidiSynth.mixVolume(colour, 127, quad.colourNw));
                        }
                    }
                }
                py -= cell;
            }
            px += cell;
            py = offset + baseY;
        }
        // done is set and the saved visibility flag restored even when no cell in the rectangle
        // was visible.
        canvas.done = true;
        world.onVisibilityChanged(wasVisible);
    }

    /**
     * Resets the current stream, the first 32 entries of GameShell.frameTimes and FlagTable.bitFlags,
     * and the seed. Both arrays need at least 32 entries.
     */
    static final void clearBuffers(int index) {
        clearCalls++;
        LoginSession.currentStream.reset(-19014);
        // Only indices 0 to 31 are written, so any later entries in the array keep their values.
        for (int i = 0; i < 32; ++i) {
            GameShell.frameTimes[i] = 0L;
        }
        final int temp2 = 85 / ((31 - index) / 47);
        for (int i = 0; i < 32; ++i) {
            FlagTable.bitFlags[i] = 0L;
        }
        GameShell.frameIndex = 0;
    }
}
