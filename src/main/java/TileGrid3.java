/*
 * Keeps a byte grid with a one-cell border that sprites are added or blended into, and a grid of
 * ShadowTile objects covering 128 grid cells per side. drawSprite and drawOutlined clip a sprite
 * to the interior, hand it to a blending helper and call markDirty; hasPixelsAt clips the same way
 * and asks TileWalkChecker about the area. markDirty does nothing until allocateTiles has filled
 * tiles. paintMasked sets renderer state and, per tile, writes the index lists of cells inside a
 * radius and mask into that tile's index buffer and draws them.
 */
import jaclib.memory.Buffer;
import jaclib.memory.Stream;

final class TileGrid3 {

    private RenderContext2 renderer;
    /**
     * Grid size in cells including one border cell on each side; pixels is row-major, index = col
     * + row * width.
     */
    int width;
    private int height;
    byte[] pixels;
    private TileRenderer3 tileSource;
    /**
     * tilesX and tilesY count tiles along x and y; tiles is indexed [tx][ty] and holds null where
     * a tile's slot is 0.
     */
    private int tilesX;
    private int tilesY;
    /**
     * Log2 of source cells per tile side; paintMasked maps tile numbers to cell ranges with it.
     */
    private int tileShift;
    private ShadowTile[][] tiles;

    /**
     * Drops scratch and lookupTable for every mode value.
     */
    public static void releaseBuffers(int mode) {
        if (mode != 1)
            scratch = null;
        scratch = null;
        lookupTable = null;
    }

    /**
     * Adds a sprite into pixels after clipping it to rows 1..height-2 and columns 1..width-2, so
     * the border cells are never written.
     */
    // The names TileRenderer3 calls: drawSprite, hasPixelsAt, drawOutlined, paintMasked and allocateTiles.
    final void drawAt(int row, RenderNode node, int col, byte seed) {
        drawSprite(row, node, col, seed);
    }

    final boolean tryPlace(RenderNode node, int row, int col, int minSpan) {
        return hasPixelsAt(node, row, col, minSpan);
    }

    final void drawOverlay(RenderNode node, int colShift, int row, int col) {
        drawOutlined(node, colShift, row, col);
    }

    final void render(int offsetX, int offsetY, int radius, byte salt, boolean fullRange, boolean[][] mask) {
        paintMasked(offsetX, offsetY, radius, salt, fullRange, mask);
    }

    final void build(int guard) {
        allocateTiles(guard);
    }

    /**
     * Positions shift by the sprite origin plus one for the border; skip is the step from the end
     * of one written row to the start of the next.
     */
    final void drawSprite(int row, RenderNode node, int col, byte seed) {
        renderCalls++;
        TriangleRasterizer sprite = (TriangleRasterizer) node;
        row += sprite.originY + 1;
        col += sprite.originX + 1;
        int index = col + row * width;
        int srcOffset = 0;
        int spanRows = sprite.spanHeight;
        int spanCols = sprite.stride;
        int skip = width - spanCols;
        // Rows above row 1 are cut: row -2 gives rowClip 3, so three destination rows and 3 *
        // stride source bytes are skipped and three rows fewer are written.
        if (row <= 0) {
            int rowClip = -row + 1;
            row = 1;
            index += width * rowClip;
            srcOffset += rowClip * spanCols;
            spanRows -= rowClip;
        }
        int colClip = 0;
        // spanRows becomes height - 1 - row, so the last written row is height - 2.
        if (height <= row + spanRows) {
            spanRows -= -height + (1 + row + spanRows);
        }
        // Left clip moves col to 1; srcOffset and index skip the cut columns and colClip counts
        // source columns left out per row.
        if (col <= 0) {
            int clip = 1 - col;
            index += clip;
            skip += clip;
            colClip += clip;
            spanCols -= clip;
            srcOffset += clip;
            col = 1;
        }
        // ~a <= ~b means a >= b; the right clip leaves spanCols = width - 1 - col, so column width
        // - 1 stays untouched.
        if (~(spanCols + col) <= ~width) {
            int clip = spanCols + col + (1 - width);
            skip += clip;
            spanCols -= clip;
            colClip += clip;
        }
        // ~spanRows < -1 means spanRows > 0; nothing is drawn or marked if clipping removed the
        // whole sprite.
        if (spanCols > 0 && ~spanRows < -1) {
            ParticleEmitter2.mixAdd(pixels, spanRows, sprite.pixels, index, srcOffset, colClip, spanCols, (byte) -26, skip);
            // col and row are the clipped one-based start, matching the minus one in markDirty.
            markDirty(col, spanCols, false, row, spanRows);
            int unused = 48 / ((-49 - seed) / 55);
        }
    }

    /**
     * Clips like drawSprite but tracks no source position; srcOffset here carries the row count,
     * starting from spanHeight.
     */
    final boolean hasPixelsAt(RenderNode node, int row, int col,
            int minSpan) {
        checkCalls++;
        TriangleRasterizer sprite = (TriangleRasterizer) node;
        row += 1 + sprite.originY;
        col += 1 + sprite.originX;
        int index = col + width * row;
        int srcOffset = sprite.spanHeight;
        int spanCols = sprite.stride;
        if (~row >= -1) {
            int clipRow = 1 - row;
            row = 1;
            srcOffset -= clipRow;
            index += clipRow * width;
        }
        int skip = -spanCols + width;
        if (height <= row + srcOffset) {
            // srcOffset becomes height - 1 - row, so the checked rows end at height - 2.
            srcOffset -= 1 + -height + (row + srcOffset);
        }
        if (~col >= -1) {
            int clipCol = 1 - col;
            col = 1;
            spanCols -= clipCol;
            skip += clipCol;
            index += clipCol;
        }
        if (~width >= ~(spanCols + col)) {
            int clipCol = -width + 1 + (col + spanCols);
            spanCols -= clipCol;
            skip += clipCol;
        }
        // True only when more than minSpan columns and at least one row remain and the checker
        // agrees; for lineLength 8 the row step passed is skip + 7 * width.
        if (spanCols > minSpan && srcOffset > 0) {
            int lineLength = 8;
            return TileWalkChecker.isLineClear(spanCols, skip
                    + width * (-1 + lineLength), 1, index, srcOffset, pixels,
                    lineLength);
        }
        return false;
    }

    /**
     * Clips like drawSprite except the column shifts by colShift instead of one, and blendPixels
     * does the write.
     */
    final void drawOutlined(RenderNode node, int colShift, int row, int col) {
        drawCalls++;
        TriangleRasterizer sprite = (TriangleRasterizer) node;
        row += 1 + sprite.originY;
        col += sprite.originX + colShift;
        int index = row * width + col;
        int srcOffset = 0;
        int spanRows = sprite.spanHeight;
        int spanCols = sprite.stride;
        int skip = -spanCols + width;
        if (~row >= -1) {
            int clip = -row + 1;
            spanRows -= clip;
            srcOffset += spanCols * clip;
            index += clip * width;
            row = 1;
        }
        int colClip = 0;
        // ~a <= ~b means a >= b; spanRows becomes height - 1 - row.
        if (~(row - -spanRows) <= ~height) {
            spanRows -= spanRows + (row + 1 - height);
        }
        if (col <= 0) {
            int clip = -col + 1;
            spanCols -= clip;
            index += clip;
            srcOffset += clip;
            colClip += clip;
            skip += clip;
            col = 1;
        }
        if (~width >= ~(col - -spanCols)) {
            int clip = spanCols + col + (1 + -width);
            skip += clip;
            colClip += clip;
            spanCols -= clip;
        }
        // Both tests mean greater than zero.
        if (~spanCols < -1 && ~spanRows < -1) {
            TextureCache.blendPixels(18, spanCols, sprite.pixels, pixels,
                    spanRows, skip, colClip, srcOffset, index);
            markDirty(col, spanCols, false, row, spanRows);
        }
    }

    /**
     * Sets lighting, fog, blend, alpha and texture state first and calls flushState at the end.
     * With fullRange false each tile draws its masked cells' indices; with fullRange true each
     * tile holding a masked cell gets setDirty.
     */
    final void paintMasked(int offsetX, int offsetY, int radius,
            byte salt, boolean fullRange, boolean[][] mask) {
        int debugFlag = client.debugMode;
        renderer.setLighting(false, 0);
        paintCalls++;
        renderer.setFogEnabled(-32, false);
        renderer.setBlendMode(salt ^ 0xffffffaa, 1);
        renderer.setAlphaMode(1, 1);
        renderer.bindTexture((byte) 124, -2, false, false);
        // Texture coordinates are scaled by 1 / (128 * focal) on x and z; focal 1 gives 1/128.
        float scale = 1.0F / (128 * renderer.focal);
        if (!fullRange) {
            // write the indices of every visible cell into the tile's index buffer
            for (int tileY = 0; tileY < tilesY; tileY++) {
                // Shift binds looser than +, so a tile covers rows from tileY << tileShift up to,
                // not including, (tileY + 1) << tileShift; tileShift 3 and tileY 2 give rows
                // 16..23.
                int pixelY0 = tileY << tileShift;
                int pixelY1 = tileY + 1 << tileShift;
                for (int tileX = 0; tileX < tilesX; tileX++) {
                    ShadowTile tile = tiles[tileX][tileY];
                    if (tile != null) {
                        Disposable2 indexBuffer = renderer
                                .getIndexBuffer(tile.slot * 3, (byte) 124);
                        Buffer buffer = indexBuffer.mapBuffer(true, (byte) 67);
                        // A tile whose buffer cannot be mapped is skipped without drawing.
                        if (buffer != null) {
                            Stream stream = renderer.createStream((byte) 90,
                                    buffer);
                            int count = 0;
                            int pixelX0 = tileX << tileShift;
                            int pixelX1 = tileX + 1 << tileShift;
                            for (int py = pixelY0; py < pixelY1; py++) {
                                if (-radius <= py - offsetY
                                        && radius >= py - offsetY) {
                                    // cellIndices is row-major with sizeX cells per row; cell
                                    // advances together with px.
                                    int cell = pixelX0 + tileSource.sizeX * py;
                                    for (int px = pixelX0; px < pixelX1; px++, cell++) {
                                        // mask is indexed by offset plus radius, so it needs 2 *
                                        // radius + 1 entries per side; cells outside that square
                                        // are never looked up.
                                        if (-radius <= px - offsetX
                                                && px - offsetX <= radius
                                                && mask[px - offsetX + radius][radius
                                                        - offsetY + py]) {
                                            short[] indices = tileSource.cellIndices[cell];
                                            if (indices != null) {
                                                // Stream.a() decides which writer takes the indices,
                                                // and with debugMode 0 only one loop runs. Masking
                                                // with 0xffff reads each short as unsigned, so -1
                                                // becomes 65535.
                                                if (Stream.a()) {
                                                    for (int n = 0; n < indices.length; n++) {
                                                        count++;
                                                        stream.f(0xffff & indices[n]);
                                                    }
                                                    if (debugFlag == 0)
                                                        continue;
                                                }
                                                for (int n = 0; n < indices.length; n++) {
                                                    count++;
                                                    stream.b(indices[n] & 0xffff);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            stream.c();
                            // Draws only when the flush succeeds and at least one index was
                            // written; count / 3, a third of the indices, is passed on.
                            if (indexBuffer.flushMapped(true) && count > 0) {
                                Transform transform = renderer
                                        .getTextureMatrix((byte) -26);
                                transform.setScale(scale, 1.0F, (byte) 123, scale);
                                // After scaling, the matrix is translated by -tileX and -tileY
                                // before loading it as the texture matrix.
                                transform.translate(-tileX, -tileY, 0);
                                renderer.loadMatrix(MatrixTarget.textureMatrix, (byte) -6);
                                tile.drawIndices(count / 3, indexBuffer, (byte) 112);
                            }
                        }
                    }
                }
            }
        }
        // Walks columns then rows in each tile; with debugMode 0, break scan leaves the tile at
        // its first masked cell, so setDirty runs at most once per tile.
        if (fullRange || debugFlag != 0) {
            for (int tileY = 0; tileY < tilesY; tileY++) {
                int pixelY0 = tileY << tileShift;
                int pixelY1 = 1 + tileY << tileShift;
                for (int tileX = 0; tileX < tilesX; tileX++) {
                    if (tiles[tileX][tileY] != null) {
                        int pixelX0 = tileX << tileShift;
                        // tileX - -1 is tileX + 1.
                        int pixelX1 = tileX - -1 << tileShift;
                        scan: for (int px = pixelX0; px < pixelX1; px++) {
                            if (-offsetX + px >= -radius && radius >= px - offsetX) {
                                for (int py = pixelY0; py < pixelY1; py++) {
                                    if (py - offsetY >= -radius
                                            && radius >= py - offsetY
                                            && mask[-offsetX + px + radius][-offsetY
                                                    + (py + radius)]) {
                                        Transform transform = renderer
                                                .getTextureMatrix((byte) -26);
                                        transform.setScale(scale, 1.0F, (byte) 123, scale);
                                        transform.translate(-tileX, -tileY, 0);
                                        renderer.loadMatrix(MatrixTarget.textureMatrix,
                                                (byte) -6);
                                        tiles[tileX][tileY]
                                                .setDirty((byte) -116);
                                        if (debugFlag == 0)
                                            break scan;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        renderer.flushState(salt ^ 0x249f);
        if (salt != -45)
            tilesX = -111;
    }

    /**
     * Adds to start the UTF-8 byte count of text when debugMode is 0: 1 for chars below 128, 2
     * below 2048, else 3, so start 0 and "aé€" give 6. Each half of a surrogate pair counts 3.
     */
    static final int utf8Length(int start, String text) {
        int debugFlag = client.debugMode;
        textWidthCalls++;
        int length = text.length();
        int total = start;
        for (int pos = 0; pos < length; pos++) {
            char c = text.charAt(pos);
            if (c < 128) {
                total++;
                continue;
            }
            if (c < 2048) {
                total += 2;
                if (debugFlag == 0)
                    continue;
            }
            total += 3;
            if (debugFlag != 0)
                total++;
        }
        return total;
    }

    /**
     * Replaces any earlier tiles array; each tile gets one-based origins tx * 128 + 1 and ty * 128
     * + 1, matching the 128-cell tiles of markDirty.
     */
    final void allocateTiles(int guard) {
        rebuildCalls++;
        int unused = 123 / ((-17 - guard) / 56);
        tiles = new ShadowTile[tilesX][tilesY];
        for (int ty = 0; ty < tilesY; ty++) {
            for (int tx = 0; tx < tilesX; tx++) {
                tiles[tx][ty] = new ShadowTile(renderer, this, tileSource, tx, ty,
                        tileShift, tx * 128 - -1, ty * 128 + 1);
                // tiles without any slot are not kept
                if (~tiles[tx][ty].slot == -1) {
                    tiles[tx][ty] = null;
                }
            }
        }
    }

    /**
     * Returns an entry only when slot is 0 and both renderList and entries exist: starts from
     * entries.get(111), then takes entries.get(61) until an entry whose font is loaded, ready and
     * matches viewContext turns up, or null comes back.
     */
    static final TileCache findCachedEntry(int slot) {
        lookupCalls++;
        if (WorldMap.renderList != null && TileCacheQueue.entries != null) {
            if (slot != 0)
                return null;
            TileCache entry = (TileCache) TileCacheQueue.entries.get(111 + slot);
            while (entry != null) {
                CharTable font = WorldMap.fontLoader
                        .load(entry.lastIndex, (byte) 13);
                if (font != null && font.ready
                        && font.matches((byte) 112, WorldMap.viewContext))
                    return entry;
                entry = (TileCache) TileCacheQueue.entries.get(61 + slot);
            }
            return null;
        }
        return null;
    }

    /**
     * width and height add the two border cells to the scaled source size; tiles stays null until
     * allocateTiles runs.
     */
    TileGrid3(RenderContext2 renderer, TileRenderer3 source) {
        this.renderer = renderer;
        tileSource = source;
        width = 2 - -(tileSource.sizeX * tileSource.unit >> renderer.scaleShift);
        height = 2 + (tileSource.sizeY * tileSource.unit >> renderer.scaleShift);
        pixels = new byte[height * width];
        tileShift = 7 - tileSource.baseShift + renderer.scaleShift;
        // The shift rounds down, so a partial tile is dropped: sizeX 300 with tileShift 7 gives 2
        // tiles.
        tilesX = tileSource.sizeX >> tileShift;
        tilesY = tileSource.sizeY >> tileShift;
    }

    /**
     * Converts a one-based cell rectangle to tile indices at 128 cells per tile: minTx 130 and
     * spanX 10 cover cells 130..139, giving firstX 129 >> 7 = 1 and lastX 138 >> 7 = 1.
     */
    private final void markDirty(int minTx, int spanX, boolean rebuild,
            int minTy, int spanY) {
        markCalls++;
        if (tiles == null) {
            return;
        }
        // positions are one-based
        int firstX = minTx - 1 >> 7;
        int lastX = -1 + minTx - (1 - spanX) >> 7;
        int firstY = -1 + minTy >> 7;
        int lastY = minTy - 1 + spanY - 1 >> 7;
        for (int tx = firstX; tx <= lastX; tx++) {
            ShadowTile[] column = tiles[tx];
            for (int ty = firstY; ty <= lastY; ty++) {
                if (column[ty] != null) {
                    column[ty].dirty = true;
                }
            }
        }
        // Both calls in this class pass false, so they only set flags.
        if (rebuild) {
            allocateTiles(127);
        }
    }

    /**
     * Each counter is incremented once per call: textWidthCalls by utf8Length, drawCalls by
     * drawOutlined, checkCalls by hasPixelsAt, renderCalls by drawSprite, paintCalls by
     * paintMasked, rebuildCalls by allocateTiles, lookupCalls by findCachedEntry, markCalls by
     * markDirty.
     */
    static int textWidthCalls;
    static int drawCalls;
    static int checkCalls;
    static int renderCalls;
    static int paintCalls;
    static int rebuildCalls;
    static int lookupCalls;
    static int markCalls;
    static int[] scratch = new int[8];
    static IntCache lookupTable;
    /** The click cross shown (ResourceCache3.drawCompass): 0 none, 1 sprites 0-3, 2 sprites 4-7; FrameRenderer.flashTimer runs while it is not 0. */
    static int spare = 0;
    static {
        lookupTable = new IntCache(45, 2);
    }

}
