/*
 * Wraps one OpenGL texture name and keeps the RenderContext's memory count in step with it. The
 * constructor generates the name, applies the current filter and adds the texture's byte size to
 * context.textureMemory. bind makes the texture current on the active unit. The buildMipmap
 * methods upload level 0 and then each half-size level. flushPixels, reached from delete and
 * finalize, deletes the name and zeroes textureId. The static methods close, updateRegion and
 * renderTile work on interface and scene state and touch no texture fields.
 */
import jaggl.OpenGL;

abstract class GlTexture implements Texturable {
    /**
     * Closes the interface open in a component (script ops 3111, 3112): the node leaves
     * MidiSynth.voiceCache, the interface's components are unloaded when unload is set, and the
     * component is redrawn.
     */
    static final void close(boolean unload, boolean redraw, Helper helper, int check) {
        int componentId = (int) helper.key;
        helper.unlink(-84);
        if (unload) {
            StringUtils.clearSlot(87, helper.linkedId);
        }
        if (redraw) {
            ObjectDefinition parent = ComponentLookup.find(componentId, (byte) 71);
            if (parent != null) {
                CollisionBox.markVisible(parent, 0);
            }
        }
    }

    /**
     * Storage type of each component. Together with pixelFormat it selects the internal format,
     * and its bytesPerComponent feeds computeByteSize.
     */
    TextureFormat format;
    static int uploadCount = 0;
    static int bindCount = 0;
    static int mipmapCount = 0;
    static int formatCount = 0;
    static int bindCallCount = 0;
    static LiveState resourceTag = new LiveState("RC", 1);
    static int finalizeCount = 0;
    static int resizeCount = 0;
    int target;
    /**
     * Channel layout. Its tag is the number of components per texel, used as the stride in the
     * mipmap loops and in computeByteSize.
     */
    FaultSentinel pixelFormat;
    RenderContext context;
    private boolean mipmapped;
    /**
     * applyFilter uses linear parameters only when this is ResourceKind.linearFilter, so null or
     * any other value gives nearest filtering.
     */
    private PlayerInput filter = ResourceKind.linearFilter;
    static int sizeCount = 0;
    /**
     * GL texture name. It is zero after flushPixels, which makes a repeated release do nothing.
     */
    private int textureId;
    private int texelCount;
    static int releaseCount = 0;
    static int pendingState = -1;
    static int tileCount = 0;
    static IntCache scratchBuffer = new IntCache(1, 2);
    static int computeCount = 0;
    static int shiftCount = 0;
    static int pendingCount = 0;
    static int setFilterCount = 0;
    static HuffmanCodec sharedCache;

    public static void clearStatics(byte code) {
        resourceTag = null;
        sharedCache = null;
        if(code < 97) {
            clearStatics((byte)-64);
        }
        scratchBuffer = null;
    }

    /**
     * Deletes the GL texture and passes its byte size to context.deleteTexture. With flag set, the
     * filter is first reset to null, which reapplies nearest-filter parameters while the name
     * still exists.
     */
    private final void flushPixels(boolean flag) {
        if(flag) {
            setFilter(null, (byte)-118);
        }
        releaseCount++;
        // ~textureId < -1 holds exactly when textureId > 0. For 0, ~0 is -1, so the delete is
        // skipped, and delete followed by finalize deletes only once.
        if(~textureId < -1) {
            context.deleteTexture(textureId, -121, computeByteSize(-125));
            textureId = 0;
        }
    }

    /**
     * Maps the pair (format, pixelFormat) to a GL internal format. Unsigned byte gives base
     * formats such as 6408 (GL_RGBA), half float gives ones such as 34842 (GL_RGBA16F), and 32-bit
     * float gives ones such as 34836 (GL_RGBA32F). CameraScroller.mainCache gives 6402
     * (GL_DEPTH_COMPONENT) in every block.
     */
    final int getInternalFormat(int code) {
        formatCount++;
        if(TextureFormat.unsignedByte == format) {
            if(SmoothFilter.buffer == pixelFormat) {
                return 6407;
            }
            if(PlasmaTexture.rgbaFormat == pixelFormat) {
                return 6408;
            }
            if(pixelFormat == CacheIndex.alphaFormat) {
                return 6406;
            }
            if(pixelFormat == WidgetFactory.queue) {
                return 6409;
            }
            if(CacheEntry.luminanceAlphaFormat == pixelFormat) {
                return 6410;
            }
            if(pixelFormat == CameraScroller.mainCache) {
                return 6402;
            }
        } else if(TextureFormat.halfFloat == format) {
            if(pixelFormat == SmoothFilter.buffer) {
                return 34843;
            }
            if(pixelFormat == PlasmaTexture.rgbaFormat) {
                return 34842;
            }
            if(CacheIndex.alphaFormat == pixelFormat) {
                return 34844;
            }
            if(WidgetFactory.queue == pixelFormat) {
                return 34846;
            }
            if(pixelFormat == CacheEntry.luminanceAlphaFormat) {
                return 34847;
            }
            if(pixelFormat == CameraScroller.mainCache) {
                return 6402;
            }
        } else if(TextureFormat.float32 == format) {
            if(SmoothFilter.buffer == pixelFormat) {
                return 34837;
            }
            if(PlasmaTexture.rgbaFormat == pixelFormat) {
                return 34836;
            }
            if(pixelFormat == CacheIndex.alphaFormat) {
                return 34838;
            }
            if(pixelFormat == WidgetFactory.queue) {
                return 34840;
            }
            if(pixelFormat == CacheEntry.luminanceAlphaFormat) {
                return 34841;
            }
            if(pixelFormat == CameraScroller.mainCache) {
                return 6402;
            }
        }
        // Reached only when no pair matched. Every upload here passes -17641 and so gets
        // IllegalStateException; any other code returns -55.
        if(code != -17641) {
            return -55;
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * Deletes the GL texture name when the object is collected, if nothing released it earlier.
     */
    // Deletes the GL texture now rather than when it is collected.
    final void delete(byte code) {
        flushPixels(false);
    }

    final int getTextureId() {
        return textureId;
    }

    protected final void finalize() throws Throwable {
        finalizeCount++;
        flushPixels(false);
        super.finalize();
    }

    /**
     * Uploads float data as level 0 and then builds each lower level by averaging 2x2 blocks per
     * channel, returning after the level whose smaller side is 1. For a 4x2 input, level 0 is 4x2;
     * minSize 2 produces a 2x1 level 1, minSize drops to 1 and the method returns.
     */
    final void buildMipmapFloat(int width, float data[], int target, byte code, int height) {
        int i = client.controlFlag;
        uploadCount++;
        // (-81 - code) / 32 must be nonzero or the division throws ArithmeticException. For
        // example, code -81 gives 0 and throws, while code 0 gives -2.
        int k = -12 / ((-81 - code) / 32);
        // ~width < -1 means width > 0, so zero or negative sizes skip the power-of-two check.
        if(~width < -1 && !WidgetRenderer.isPowerOfTwo(width, (byte)-128)) {
            throw new IllegalArgumentException("");
        }
        if(height > 0 && !WidgetRenderer.isPowerOfTwo(height, (byte)-99)) {
            throw new IllegalArgumentException("");
        }
        int texelSize = pixelFormat.tag;
        int curLevel = 0;
        int minSize = width >= height ? height : width;
        // Java keeps only the low five bits of an int shift distance, so both of these shifts are
        // by 1 and halve the size.
        int nextWidth = width >> 567693345;
        int nextHeight = height >> 360989185;
        float curData[] = data;
        // Scratch for the next level. After the first swap the caller's data array becomes the
        // scratch, so it is overwritten once a third level is built.
        float nextLevelData[] = new float[nextWidth * (nextHeight * texelSize)];
        while(true) {
            OpenGL.glTexImage2Df(target, curLevel, getInternalFormat(-17641), width, height, 0, MidiSynth.getPixelFormat(-94, pixelFormat), 5126, curData, 0);
            if(minSize <= 1) {
                return;
            }
            // Floats per source row. rowOff walks source row 2r two texels at a time while
            // nextRowOff walks row 2r+1. After a row of outputs, rowOff has moved one full row for
            // the even widths reached here, so adding rowStride skips the row already read. For
            // width 4 with one component, the outputs read 0,1,4,5 and then 2,3,6,7, after which
            // rowOff goes from 4 to 8.
            int rowStride = texelSize * width;
            // while the control flag is set, every loop body runs once before its bound is checked
            for(int channel = 0; (i != 0 && channel == 0) || channel < texelSize; channel++) {
                int dstIdx = channel;
                int rowOff = channel;
                int nextRowOff = rowOff + rowStride;
                for(int rowIdx = 0; (i != 0 && rowIdx == 0) || rowIdx < nextHeight; rowIdx++) {
                    for(int colIdx = 0; (i != 0 && colIdx == 0) || colIdx < nextWidth; colIdx++) {
                        float sum = curData[rowOff];
                        rowOff += texelSize;
                        sum += curData[rowOff];
                        rowOff += texelSize;
                        sum += curData[nextRowOff];
                        nextRowOff += texelSize;
                        nextLevelData[dstIdx] = 0.25F * (sum + curData[nextRowOff]);
                        nextRowOff += texelSize;
                        dstIdx += texelSize;
                    }
                    rowOff += rowStride;
                    nextRowOff += rowStride;
                }
            }
            // The finished level becomes the source and the old source becomes scratch, while the
            // sizes and minSize halve and the level advances for the next upload.
            float swap[] = nextLevelData;
            nextLevelData = curData;
            curData = swap;
            height = nextHeight;
            width = nextWidth;
            minSize >>= 1;
            curLevel++;
            nextHeight >>= 1;
            nextWidth >>= 1;
        }
    }

    /**
     * Bytes used: components per texel times bytes per component times texelCount, scaled by 4/3
     * when mipmapped to cover the lower levels. For example, 4 components at 1 byte over 256
     * texels gives 1024, or 1365 when mipmapped, since the division truncates.
     */
    private final int computeByteSize(int code) {
        // The divisor must be nonzero. The calls here pass -125 (116 / 54 = 2) and 86 (-95 / 54 =
        // -1); any code from -62 to 44 throws ArithmeticException.
        int i = 5 / ((-9 - code) / 54);
        computeCount++;
        int k = pixelFormat.tag * (format.bytesPerComponent * texelCount);
        if(!mipmapped) {
            return k;
        } else {
            return k * 4 / 3;
        }
    }

    /**
     * Only the low five bits of 1548976167 count, which is 7, so this is an unsigned shift right
     * by 7; for example, -1 becomes 33554431.
     */
    static final int shiftRight(boolean flag, int i) {
        shiftCount++;
        if(flag) {
            pendingState = 47;
        }
        return i >>> 1548976167;
    }

    /**
     * Recomputes tile visibility for planes from SceneBase.tileCount up to
     * ActionController.resetTimer in two passes. The first pass marks each tile in the scene
     * window and counts the visible ones. The second pass queues each plane's widget on
     * FlagCheckD.actionQueue, either alone or after filling BorderPanel.visibility from the tiles,
     * and flushes the queue before moving to the next plane. Tile overlays are processed last.
     */
    static final void updateRegion(int regionX, byte flagsGrid[][][], int regionY, byte flagMask, int originX, int originY) {
        Flags.regionUpdateCount++;
        AmbientTerm.visibleTileCount = 0;
        int plane = SceneBase.tileCount;
        while(plane < ActionController.resetTimer) {
            ChainNode tileArray[][] = ValueResolver.levelData[plane];
            for(int tileX = ClassHelper.pendingCount; tileX < SceneLimits.maxTileX; tileX++) {
                for(int tileY = ClassHelper.timeout; tileY < SceneLimits.maxTileZ; tileY++) {
                    ChainNode tile = tileArray[tileX][tileY];
                    if(tile == null) {
                        continue;
                    }
                    // A tile is visible when its MapSceneLoader.flagGrid cell, offset by
                    // FlagCheckD.cameraTileX and InitCounter.initCount, is set. It is not visible
                    // if flagsGrid is given, the plane is at or above regionY, and its flag byte
                    // equals flagMask.
                    if(MapSceneLoader.flagGrid[(tileX - FlagCheckD.cameraTileX) + ModelBuilder2.sceneFlag][(tileY - InitCounter.initCount) + ModelBuilder2.sceneFlag] && (flagsGrid == null || plane < regionY || flagsGrid[plane][tileX][tileY] != flagMask)) {
                        tile.visibleFlag = true;
                        tile.activeFlag = true;
                        if(tile.chainHead != null) {
                            tile.hiddenFlag = true;
                        } else {
                            tile.hiddenFlag = false;
                        }
                        AmbientTerm.visibleTileCount++;
                    } else {
                        tile.visibleFlag = false;
                        tile.activeFlag = false;
                        tile.extraKind = 0;
                        // Only tiles within 16 of FlagCheckD.cameraTileX and InitCounter.initCount
                        // that hold any attached object go to hideTile. Other tiles only have
                        // their flags cleared.
                        if(tileX >= FlagCheckD.cameraTileX - 16 && tileX <= FlagCheckD.cameraTileX + 16 && tileY >= InitCounter.initCount - 16 && tileY <= InitCounter.initCount + 16 && (tile.slot != null || tile.altSlot != null || tile.altBody != null || tile.bodyRef != null || tile.extraRef != null || tile.chainHead != null)) {
                            FlagCheckD.actionQueue.enqueueEntry(tile, 19048);
                        }
                    }
                }

            }

            plane++;
        }
        for(int curPlane = SceneBase.tileCount; curPlane < ActionController.resetTimer; curPlane++) {
            // The per-cell grid is built only when the context needs a visibility map, flagsGrid
            // is given and the plane is at or above regionY. Otherwise the widget is queued with
            // false.
            if(!AbstractWidget2.context.needsVisibilityMap() || curPlane < regionY || flagsGrid == null) {
                FlagCheckD.actionQueue.enqueueCallback(WidgetUtil.widgets[curPlane], -1, false, curPlane);
            } else {
                // Clamps the grid so the tile columns it covers end at MapSize.width. For example,
                // with pendingCount 10, a 100-wide grid and width 104, the overflow is 6 and gridX
                // becomes 94. Rows are clamped the same way against ObjectDefinition2.sceneLength.
                int gridX = MapSceneLoader.flagGrid.length;
                if(ClassHelper.pendingCount + MapSceneLoader.flagGrid.length > MapSize.width) {
                    gridX -= ClassHelper.pendingCount + MapSceneLoader.flagGrid.length - MapSize.width;
                }
                int gridY = MapSceneLoader.flagGrid[0].length;
                if(ClassHelper.timeout + MapSceneLoader.flagGrid[0].length > ObjectDefinition2.sceneLength) {
                    gridY -= ClassHelper.timeout + MapSceneLoader.flagGrid[0].length - ObjectDefinition2.sceneLength;
                }
                for(int x = TileRenderer.rebuildCount; x < gridX; x++) {
                    int actualX = (x + ClassHelper.pendingCount) - TileRenderer.rebuildCount;
                    for(int y = TextureFormat.offsetZ; y < gridY; y++) {
                        BorderPanel.visibility[x][y] = false;
                        if(MapSceneLoader.flagGrid[x][y]) {
                            int actualY = (y + ClassHelper.timeout) - TextureFormat.offsetZ;
                            // Searches from this plane down to 0 and takes visibleFlag from the
                            // first tile whose typeByte equals the current plane. If none matches,
                            // the cell keeps the false it was given just above.
                            for(int lvl = curPlane; lvl >= 0; lvl--) {
                                if(ValueResolver.levelData[lvl][actualX][actualY] == null || ValueResolver.levelData[lvl][actualX][actualY].typeByte != curPlane) {
                                    continue;
                                }
                                BorderPanel.visibility[x][y] = ValueResolver.levelData[lvl][actualX][actualY].visibleFlag;
                                break;
                            }
                        }
                    }
                }
                FlagCheckD.actionQueue.enqueueCallback(WidgetUtil.widgets[curPlane], -1, true, curPlane);
            }
            FlagCheckD.actionQueue.flushQueue(true);
        }
        if(!SpriteTile.processTileOverlays(true)) {
            SpriteTile.processTileOverlays(false);
        }
    }

    /**
     * Reapplies GL parameters only when spr is a different object, so setting the same filter
     * again makes no GL calls. Passing null selects nearest filtering.
     */
    public final void setFilter(PlayerInput spr, byte code) {
        setFilterCount++;
        // (2 - code) / 53 must be nonzero. flushPixels passes -118 (120 / 53 = 2); any code from
        // -50 to 54 throws ArithmeticException.
        int i = 118 / ((2 - code) / 53);
        if(spr != filter) {
            filter = spr;
            applyFilter(567693345);
        }
    }

    /**
     * Subtracts i from context.textureMemory and, only when format is 34837, adds this texture's
     * byte size. The constructor passes (0, 34837), so a new texture adds its full size.
     */
    private final void adjustCapacity(int i, int format) {
        context.textureMemory -= i;
        resizeCount++;
        if(format != 34837) {
            return;
        } else {
            context.textureMemory += computeByteSize(86);
            return;
        }
    }

    /**
     * Builds the same level chain as buildMipmapFloat, but for unsigned bytes. Each byte is masked
     * with 0xff so values above 127 are not summed as negative, and the sum is shifted right by 2,
     * the low five bits of -1575317822, truncating the result. For example, 255, 255, 254 and 254
     * sum to 1018 and give 254. The caller's array becomes scratch here too.
     */
    final void buildMipmapByte(byte code, byte data[], int width, int height, int target) {
        int i = client.controlFlag;
        mipmapCount++;
        if(~width < -1 && !WidgetRenderer.isPowerOfTwo(width, (byte)-103)) {
            throw new IllegalArgumentException("");
        }
        if(~height < -1 && !WidgetRenderer.isPowerOfTwo(height, (byte)-126)) {
            throw new IllegalArgumentException("");
        }
        if(code != 42) {
            renderTile(-74, null);
        }
        int texelSize = pixelFormat.tag;
        int curLevel = 0;
        int minSize = height <= width ? height : width;
        int nextWidth = width >> 991722337;
        int nextHeight = height >> -257482303;
        byte curData[] = data;
        byte nextLevelData[] = new byte[nextWidth * nextHeight * texelSize];
        while(true) {
            OpenGL.glTexImage2Dub(target, curLevel, getInternalFormat(-17641), width, height, 0, MidiSynth.getPixelFormat(-123, pixelFormat), 5121, curData, 0);
            if(minSize <= 1) {
                return;
            }
            int rowStride = width * texelSize;
            // while the control flag is set, every loop body runs once before its bound is checked
            for(int channel = 0; (i != 0 && channel == 0) || channel < texelSize; channel++) {
                int dstIdx = channel;
                int rowOff = channel;
                int nextRowOff = rowStride + rowOff;
                for(int rowIdx = 0; (i != 0 && rowIdx == 0) || rowIdx < nextHeight; rowIdx++) {
                    for(int colIdx = 0; (i != 0 && colIdx == 0) || colIdx < nextWidth; colIdx++) {
                        int sum = curData[rowOff] & 0xff;
                        rowOff += texelSize;
                        sum += (curData[rowOff] & 0xff) + (curData[nextRowOff] & 0xff);
                        rowOff += texelSize;
                        nextRowOff += texelSize;
                        sum += curData[nextRowOff] & 0xff;
                        nextRowOff += texelSize;
                        nextLevelData[dstIdx] = (byte)(sum >> -1575317822);
                        dstIdx += texelSize;
                    }
                    rowOff += rowStride;
                    nextRowOff += rowStride;
                }
            }
            byte swap[] = nextLevelData;
            nextLevelData = curData;
            width = nextWidth;
            curData = swap;
            height = nextHeight;
            nextHeight >>= 1;
            minSize >>= 1;
            nextWidth >>= 1;
            curLevel++;
        }
    }

    /**
     * Uploads packed ints, one per texel, as 32993 (GL_BGRA) using context.intPixelType. Only the
     * PlasmaTexture.rgbaFormat layout is accepted; any other layout throws
     * IllegalArgumentException. The caller's array becomes scratch, as in the other mipmap paths.
     */
    final void buildMipmapInt(int data[], int width, int height, int target, int code) {
        int i = client.controlFlag;
        sizeCount++;
        if(~width < -1 && !WidgetRenderer.isPowerOfTwo(width, (byte)-100)) {
            throw new IllegalArgumentException("");
        }
        if(~height < -1 && !WidgetRenderer.isPowerOfTwo(height, (byte)-124)) {
            throw new IllegalArgumentException("");
        }
        if(PlasmaTexture.rgbaFormat != pixelFormat) {
            throw new IllegalArgumentException("");
        }
        int curLevel = 0;
        int minSize = width < height ? width : height;
        int nextWidth = width >> -1872817471;
        // Any code other than -7441 returns here, after the checks but before anything is
        // uploaded.
        if(code != -7441) {
            return;
        }
        int nextHeight = height >> -721139615;
        int curData[] = data;
        int nextLevelData[] = new int[nextHeight * nextWidth];
        while(true) {
            OpenGL.glTexImage2Di(target, curLevel, getInternalFormat(-17641), width, height, 0, 32993, context.intPixelType, curData, 0);
            if(~minSize >= -2) {
                return;
            }
            int dstIdx = 0;
            int rowOff = 0;
            int nextRowOff = width + rowOff;
            int filled[] = nextLevelData;
            // while the control flag is set, every loop body runs once before its bound is checked
            for(int rowIdx = 0; (i != 0 && rowIdx == 0) || rowIdx < nextHeight; rowIdx++) {
                for(int colIdx = 0; (i != 0 && colIdx == 0) || colIdx < nextWidth; colIdx++) {
                    int topLeft = curData[rowOff++];
                    int topRight = curData[rowOff++];
                    int bottomLeft = curData[nextRowOff++];
                    int redLeft = (topLeft & 0xff3838) >> -1373032912;
                    int blueLeft = topLeft & 0xff;
                    int greenLeft = topLeft >> -1014593144 & 0xff;
                    int bottomRight = curData[nextRowOff++];
                    // Shift distances reduce to their low five bits, so the reads shift by 8, 16
                    // and 24 and the results by 2, 6, 22 and 14. Each channel's four 8-bit values
                    // sum to at most 1020, and after masking with 1020 or 65280 and shifting, sum
                    // / 4 lands in that channel's byte. For example, a green sum of 1020 shifted
                    // left 6 is 65280, which gives 255 in bits 8-15.
                    nextLevelData[dstIdx++] = TileSlot2.combineFlags(ViewportUpdater.bitAnd(1020, blueLeft + (0xff & topRight) + (bottomLeft & 0xff) + (0xff & bottomRight)) >> 891760834,
                            TileSlot2.combineFlags(ViewportUpdater.bitAnd(65280,
                            greenLeft + (0xff & topRight >> 391124872) + ((bottomLeft & 0xff65) >> -1355892312)
                            + ((0xff81 & bottomRight) >> -197286104) << 2053232262),
                            TileSlot2.combineFlags(ViewportUpdater.bitAnd(1020,
                            (topLeft >> -1048231208 & 0xff) + (0xff & topRight >> 1330356952) + (0xff & bottomLeft >> 674882552)
                            + (0xff & bottomRight >> -97030824)) << -1407060298,
                            ViewportUpdater.bitAnd(1020,
                            redLeft + (topRight >> -1067123760 & 0xff) + ((bottomLeft & 0xff8cff) >> 862746480)
                            + ((0xff231c & bottomRight) >> 1013701360)) << 2019545102)));
                }
                // Each output row consumed width source ints, so adding width skips the odd row
                // already read through nextRowOff.
                nextRowOff += width;
                rowOff += width;
            }
            nextLevelData = curData;
            width = nextWidth;
            height = nextHeight;
            curData = filled;
            curLevel++;
            minSize >>= 1;
            nextHeight >>= 1;
            nextWidth >>= 1;
        }
    }

    /**
     * Binds this texture through the context so the parameters land on it, then sets 10241 (min
     * filter) and 10240 (mag filter). Linear filtering uses 9729 (GL_LINEAR), or 9987
     * (GL_LINEAR_MIPMAP_LINEAR) as the min filter when mipmapped. Otherwise it uses 9728
     * (GL_NEAREST) and 9984 (GL_NEAREST_MIPMAP_NEAREST). Any token other than 567693345 first
     * clears the filter.
     */
    private final void applyFilter(int token) {
        bindCount++;
        if(token != 567693345) {
            filter = null;
        }
        context.bindTexture(this, -2);
        if(filter == ResourceKind.linearFilter) {
            OpenGL.glTexParameteri(target, 10241, !mipmapped ? 9729 : 9987);
            OpenGL.glTexParameteri(target, 10240, 9729);
        } else {
            OpenGL.glTexParameteri(target, 10241, !mipmapped ? 9728 : 9984);
            OpenGL.glTexParameteri(target, 10240, 9728);
        }
    }

    /**
     * context.boundTargets records the target each unit has enabled. The old target is unbound and
     * disabled and this one enabled only when they differ; textureId is bound in either case.
     */
    public final void bind(int unit) {
        bindCallCount++;
        int tex = context.getActiveUnit(0);
        if(unit != 9901) {
            buildMipmapInt(null, -5, -121, 105, -86);
        }
        int j = context.boundTargets[tex];
        if(~target != ~j) {
            if(j != 0) {
                OpenGL.glBindTexture(j, 0);
                OpenGL.glDisable(j);
            }
            OpenGL.glEnable(target);
            context.boundTargets[tex] = target;
        }
        OpenGL.glBindTexture(target, textureId);
    }

    /**
     * Fields are set first because applyFilter and adjustCapacity read target, mipmapped,
     * pixelFormat, format and texelCount. glGenTextures writes one name into
     * CacheHolder2.sampleBuffer, and slot 0 is copied out immediately.
     */
    GlTexture(RenderContext context, int target, FaultSentinel pixelFormat, TextureFormat format, int texelCount, boolean mipmapped) {
        this.mipmapped = mipmapped;
        this.pixelFormat = pixelFormat;
        this.target = target;
        this.format = format;
        this.context = context;
        this.texelCount = texelCount;
        OpenGL.glGenTextures(1, CacheHolder2.sampleBuffer, 0);
        textureId = CacheHolder2.sampleBuffer[0];
        applyFilter(567693345);
        adjustCapacity(0, 34837);
    }

    /**
     * def is dereferenced at once, so it must be non-null. ~def.flags == -6 means flags is 5, and
     * such a definition with a varbitIndex other than -1 is queued through
     * SpriteTile.queueWidgetEvent.
     */
    static final void renderTile(int code, ObjectDefinition def) {
        if(~def.flags == -6 && def.varbitIndex != -1) {
            SpriteTile.queueWidgetEvent(def, -16777216, LocationSpawn.activeRenderer);
        }
        tileCount++;
        if(code != 1640) {
            renderTile(10, null);
        }
    }
}
