/*
 * Wraps one renderer texture of tileWidth by tileSize pixels and draws it as a quad, a tiled area,
 * a parallelogram or a two-texture masked shape, alongside static helpers that report client
 * errors to the server, print or run teleport commands, write an object's fields to the output
 * stream and load map sprites. The padding set by setOffsets (originX, originY, extraWidth,
 * extraHeight) and the scaled flag are shared by the draw methods, which read the padded cell size
 * through getTotalWidth and getViewWidth. Each draw sets wrap mode, binds the texture, sets blend
 * and alpha, loads model and texture matrices, draws, restores the matrices and flushes state. The
 * two constructors fill the texture either empty or from a pixel array and compare its real size
 * with the requested one.
 */
import java.io.DataInputStream;
import java.net.URL;
import java.net.URLEncoder;

/**
 * A sprite whose texture is owned by one RenderContext2; the clipped flags fixed at construction
 * and the padding fields decide how each draw wraps and places it.
 */
final class ErrorReporter extends ColorTexture {
    /**
     * True when any of the four padding values is nonzero; drawSprite, drawRotated and drawScaled
     * shrink or move their output only when it is set.
     */
    private boolean scaled;
    /**
     * These static counters are only ever incremented, each by one method, and start at zero in
     * the static block.
     */
    static int teleCalls;
    static int offsetCalls;
    static int spriteCallsB;
    static int gaCalls;
    static int pixelCalls;

    static int fcaCalls;
    static int boundsCalls;
    /**
     * Height of the image in pixels; it is paired with originY, extraHeight and scaleHeight
     * throughout, while tileWidth is the width.
     */
    private int tileSize;
    static int layerCalls;
    private RenderContext2 renderer;
    static int loadCalls;
    static int simpleCalls;
    static int reportCalls;
    private int extraHeight;
    
    /**
     * originX and originY are padding before the image inside its cell, extraWidth and extraHeight
     * padding after it; all four are zero until setOffsets is called.
     */
    private int originX, extraWidth;
    /**
     * clippedLeft holds when the texture is exactly tileWidth wide and repeatable, clippedRight
     * when it is exactly tileSize high and repeatable; drawTiled uses them to let the hardware
     * repeat along that axis.
     */
    private boolean clippedLeft, clippedRight;
    private int originY;
    static int tileWidthCalls;
    private int tileWidth;
    private boolean clippedTop;
    static int scaledCalls;
    /**
     * Built once in the static block; resetState clears it.
     */
    static TileKey defaultConfig;
    static ResourceEntry cachedEntry;
    private boolean clippedBottom;
    static int tiledCalls;
    static int drawCalls;
    private TextureObject texture;
    static int viewCalls;
    static int tileWidthQueries;
    static int spriteCalls;

    /**
     * Stores the padding around the image so later draws can place it inside a larger cell; it
     * affects only draws made after the call.
     */
    final void setOffsets(int originX, int originY, int extraWidth, int extraHeight) {
        this.originX = originX;
        ++offsetCalls;
        this.originY = originY;
        this.extraWidth = extraWidth;
        this.extraHeight = extraHeight;
        // Any nonzero value turns on the padding maths, so passing four zeros returns the sprite
        // to plain drawing.
        this.scaled = originX != 0 || originY != 0 || extraWidth != 0 || extraHeight != 0;
    }

    
    final int getTileWidth() {
    	++tileWidthCalls;
        return tileWidth;
    }

    // ActorEntity's name for reportError.
    static final void report(String message, byte code, Throwable error) {
        reportError(message, code, error);
    }

    /** The cache's name for ResourceHelper.wrapException: error with where appended to its trail. */
    static final RuntimeException wrap(RuntimeException error, String where) {
        return ResourceHelper.wrapException(error, where);
    }

    /**
     * Reports an error only when code is 47; any other code does nothing, and every exception
     * inside is swallowed so a failed report never reaches the caller.
     */
    static final void reportError(String message, byte code, Throwable error) {
        ++reportCalls;
        try {
            if (code == 47) {
                // The text is the described throwable, then " | " only when both parts exist, then
                // the message; with both null it stays empty.
                String errorString = "";
                if (error != null)
                    errorString = Output.describeThrowable(0, error);
                if (message != null) {
                    if (error != null)
                        errorString = errorString + " | ";
                    errorString = errorString + message;
                }
                // The local log is written before the network step, so it is kept even when no
                // report URL can be built.
                FrameConfig.logError(16, errorString);
                // The text is encoded whole: besides ':', '@', '&' and '#', which would split or cut
                // the query string built below, a line break makes the URL malformed here, and a
                // space, '|' or '<' ends or spoils the request.
                errorString = URLEncoder.encode(errorString, "ISO-8859-1");
                // The report URL is built from the code base of the client's applet, which in a frame
                // of its own is the client itself; before it starts only the local log is written.
                if (GameShell.instance == null)
                    return;
                // The query carries two client counters, the major and minor version and the
                // encoded text, resolved against the applet's code base.
                Connection connection = Platform.instance.openUrl((byte) 110, (new URL(((GameShell.instance).getCodeBase()), "clienterror.ws?c=" + MinimapRenderer.tickCount2 + "&u=" + (RenderCacheEntry.timestamp) + "&v1=" + GameShell.majorVersion + "&v2=" + (GameShell.minorVersion) + "&e=" + errorString)));
                // Polls every millisecond while the connection status is still 0.
                while (connection.status == 0)
                    ThreadUtil.sleep(code ^ 0xffffffd0, 1L);
                // ~status equals -2 only when status is 1, so the reply is read only on that
                // status.
                if (-2 == ~connection.status) {
                    DataInputStream stream = (DataInputStream) connection.result;
                    // One byte is read and the stream closed; the body's content is not used.
                    stream.read();
                    stream.close();
                }
            }
        } catch (Exception exception) {
            // ignore
        }
    }

    /**
     * Copies a width by height block of pixels, starting at offset and stepping stride per row,
     * into the texture at x, y.
     */
    private final void drawPixels(int x, int y, int width, int height, int[] pixels, int offset, int stride) {
        ++pixelCalls;
        texture.uploadPixels(offset, 27729, stride, y, pixels, height, x, width);
    }

    final int getTileSize() {
    	++tileWidthQueries;
    	return tileSize;
    }

    /**
     * Creates an empty texture; the texture may come back a different size from width by size,
     * which the flags below record.
     */
    ErrorReporter(RenderContext2 context, int width, int size, boolean linear) {
    	scaled = false;
        extraWidth = 0;
        originX = 0;
        originY = 0;
        extraHeight = 0;
        tileSize = size;
        this.renderer = context;
        this.tileWidth = width;
        // linear chooses PlasmaTexture.rgbaFormat; otherwise SmoothFilter.buffer is used.
        this.texture = this.renderer.createTexture(width, TextureFormat.defaultFormat, 106, size, !linear ? SmoothFilter.buffer : PlasmaTexture.rgbaFormat);
        // clippedBottom compares width and clippedTop compares height with the texture's real
        // size; either being true makes drawSprite and drawScaled clamp instead of repeat.
        this.clippedBottom = width != texture.getWidth(1994);
        this.clippedTop = size != texture.getHeight(8281);
        // Repetition along an axis is only allowed when the texture matches the image exactly on
        // that axis, since padding texels would otherwise show between repeats.
        this.clippedLeft = !this.clippedBottom && texture.isRepeatable(30117);
        this.clippedRight = !this.clippedTop && texture.isRepeatable(30117);
    }

    final void updateLayer(int layer, int frame, int blend) {
        ++layerCalls;
    }

    /**
     * Does anything only while WidgetRenderer2.flagged is set; it then counts, may start a script
     * and writes the object's key to Output.stream.
     */
    static final void handleObject(ObjectDefinition obj, int code) {
        ++fcaCalls;
        if (WidgetRenderer2.flagged) {
            FailingOutputStream.spareCount++;
            // A script is loaded only when the object has wall models and a replacement definition
            // is found; the event carries the object as source, the replacement as target and the
            // wall models as arguments.
            if (obj.wallModels != null) {
                ObjectDefinition replacement = ComponentLookup.find(ValueTable.pendingCount, code - 30805, ActorUpdater.selectedId);
                if (replacement != null) {
                    ActionEvent2 event = new ActionEvent2();
                    (event).source = obj;
                    (event).target = replacement;
                    (event).arguments = obj.wallModels;
                    ScriptInterpreter.loadScript(event);
                }
            }

            ItemSlotRenderer.showMessage((byte) 118, ArchiveSource.pendingMessage);
            Output.stream.writeKey(-1, obj.modelKey);
            // Only code 30804 writes the remaining fields, in the order selected id, varbit index,
            // height class, current value and pending count, after the key already written.
            if (code != 30804)
                return;
            Output.stream.write(1464076016, ActorUpdater.selectedId);
            Output.stream.writeIndex(obj.varbitIndex, code ^ 0x78ab);
            Output.stream.writeClass(obj.heightClass, 58);
            Output.stream.write(code ^ 0x57447ea4, StateValues.currentValue);
            Output.stream.write((byte) 28, ValueTable.pendingCount);
        }
    }

    /**
     * Loads a map sprite and a sprite set for each of three values in turn:
     * PacketHandler.lastValue, ResourceKind.value and Utf8Decoder.value.
     */
    static final void loadArchives(Canvas3 canvas, byte code) {
        SmoothFilter.source = TerrainRegion.findMapSprite(true, canvas, PacketHandler.lastValue, (byte) 40);
        ++loadCalls;
        RenderContext.spriteSet = SpriteArchive.loadSprites(canvas, PacketHandler.lastValue, true);
        IconHolder.sprite = TerrainRegion.findMapSprite(true, canvas, ResourceKind.value, (byte) 40);
        // With code 42 or less, defaultConfig and cachedEntry are cleared between the first and
        // second pair of loads.
        if (code <= 42)
            ErrorReporter.resetState(-59);
        StreamBuffer2.sharedHandle = SpriteArchive.loadSprites(canvas, ResourceKind.value, true);
        SpriteHolder.spriteCache = TerrainRegion.findMapSprite(true, canvas, Utf8Decoder.value, (byte) 40);
        SizedHolder.sharedHandle = SpriteArchive.loadSprites(canvas, Utf8Decoder.value, true);
    }

    /**
     * Reads a width by height block from the renderer at srcX, srcY, passes each pixel through
     * TileSlot2.combineFlags and uploads the result into this texture at x, y with a row stride
     * equal to width.
     */
    final void drawShaded(int x, int y, int width, int height, int srcX, int srcY) {
    	++gaCalls;
        int[] pixels = this.renderer.readPixels(srcX, srcY, width, height);
        // When readPixels gives null the texture is left as it was.
        if (pixels != null) {
            for (int index = 0; index < pixels.length; ++index)
                pixels[index] = TileSlot2.combineFlags(pixels[index], -16777216);
            this.drawPixels(x, y, width, height, pixels, 0, width);
        }
    }

    /** sendTeleport under GlVertexBuffer.processFrame's name, which passes x before z. */
    static final void printTeleport(int plane, int x, int z, byte code) {
        sendTeleport(plane, z, x, code);
    }

    /**
     * Prints the command text every time, but runs it through ClientCommands only when code is 48.
     */
    static final void sendTeleport(int plane, int z, int x, byte code) {
        teleCalls++;
        // Java uses only the low five bits of an int shift count, so both shifts are by 6; with &
        // 0x3f each coordinate is split, e.g. x = 3300 gives 51 and 36.
        String text = "tele " + plane + "," + (x >> 901327398) + "," + (z >> 1063409702) + "," + (x & 0x3f) + "," + (0x3f & z);
        System.out.println(text);
        if (code != 48)
            return;
        ClientCommands.execute(true, text, -72, false);
    }

    /**
     * Stretches the whole image over w by h at x, y, tinted by depth with the given alpha and
     * blend modes.
     */
    final void drawSprite(int x, int y, int w, int h, int alpha, int depth, int blend) {
    	++spriteCallsB;
        Transform transformUV = this.renderer.getModelMatrix((byte) -102);
        Transform transform = this.renderer.getTextureMatrix((byte) -26);
        // Repeat wrap is used only when the texture matches the image size exactly; otherwise
        // clamping keeps padding texels from bleeding in at the edges.
        this.texture.setWrapMode((clippedBottom || clippedTop ? HuffmanShift.clampMode : WidgetFormat.repeatMode), (byte) 76);
        this.renderer.prepareSprite(91);
        this.renderer.bindTexture(this.texture, -2);
        this.renderer.setBlendMode(127, blend);
        this.renderer.setAlphaMode(alpha, 1);
        this.renderer.setColorOperand(OverlayHandler.cache, 1, -61);
        this.renderer.setAlphaOperand(OverlayHandler.cache, 1, (byte) 115);
        this.renderer.setColor(depth, (byte) 115);
        // Texture coordinates are scaled so one pass covers tileWidth by tileSize texels, not the
        // full texture, which may be larger.
        transform.setScaleAndOffset(this.texture.scaleHeight((float) this.tileSize, -17968), 1.0F, (byte) 123, this.texture.scaleWidth(31688, (float) this.tileWidth));
        // With padding, the image gets its share of the cell: tileWidth 16, originX 2, extraWidth
        // 2 gives a total of 20, so w = 40 becomes 32 and x moves by 32 * 2 / 16 = 4; integer
        // division drops remainders.
        if (this.scaled) {
            w = w * this.tileWidth / this.getTotalWidth();
            h = h * this.tileSize / this.getViewWidth();
            x += w * this.originX / this.tileWidth;
            y += h * this.originY / this.tileSize;
        }
        // The model matrix maps the unit quad to w by h, then moves it to x, y.
        transformUV.setScaleAndOffset((float) h, 0.0F, (byte) 123, (float) w);
        transformUV.drawTriangle(x, y, 0);
        this.renderer.loadMatrix(MatrixTarget.textureMatrix, (byte) -6);
        this.renderer.drawQuad(false);
        // After drawing, the matrices are restored and the operands reset to MenuWidget.cacheTable
        // so the next draw starts from the same state.
        this.renderer.restoreMatrices(2);
        this.renderer.flushState(-9396);
        this.renderer.setColorOperand(MenuWidget.cacheTable, 1, -71);
        this.renderer.setAlphaOperand(MenuWidget.cacheTable, 1, (byte) 115);
    }

    /**
     * Creates the texture directly from pixels, reading from offset with the given row stride; the
     * flags below are set as in the other constructor.
     */
    ErrorReporter(RenderContext2 context, int width, int size, int[] pixels, int offset, int stride) {
        scaled = false;
        extraWidth = 0;
        originX = 0;
        originY = 0;
        extraHeight = 0;
        renderer = context;
        tileWidth = width;
        tileSize = size;
        texture = context.createTexture(pixels, size, stride, width, false, 0, offset);
        clippedBottom = width != texture.getWidth(1994);
        clippedTop = texture.getHeight(8281) != size;
        clippedLeft = !clippedBottom && texture.isRepeatable(30117);
        clippedRight = !clippedTop && texture.isRepeatable(30117);
    }

    /**
     * Returns the full padded height, tileSize + originY + extraHeight; subtracting -extraHeight
     * adds it.
     */
    final int getViewWidth() {
        ++viewCalls;
        return this.tileSize + this.originY - -this.extraHeight;
    }

    /**
     * Draws the image at its own size, tileWidth by tileSize, with clamp wrap.
     */
    final void drawSpriteSimple(int x, int y, int alpha, int color, int blend) {
    	++simpleCalls;
        Transform transformUV = this.renderer.getModelMatrix((byte) -45);
        Transform transform = this.renderer.getTextureMatrix((byte) -26);
        // The image starts after the leading padding inside the cell that x, y names.
        x += originX;
        y += originY;
        this.texture.setWrapMode(HuffmanShift.clampMode, (byte) -121);
        this.renderer.prepareSprite(-106);
        this.renderer.bindTexture(this.texture, -2);
        this.renderer.setBlendMode(126, blend);
        this.renderer.setAlphaMode(alpha, 1);
        this.renderer.setColorOperand(OverlayHandler.cache, 1, -96);
        this.renderer.setAlphaOperand(OverlayHandler.cache, 1, (byte) 115);
        this.renderer.setColor(color, (byte) 87);
        transformUV.setScaleAndOffset((float) this.tileSize, 0.0F, (byte) 123, (float) this.tileWidth);
        transformUV.drawTriangle(x, y, 0);
        transform.setScaleAndOffset(this.texture.scaleHeight((float) this.tileSize, -17968), 1.0F, (byte) 123, this.texture.scaleWidth(31688, (float) this.tileWidth));
        this.renderer.loadMatrix(MatrixTarget.textureMatrix, (byte) -6);
        this.renderer.drawQuad(false);
        this.renderer.restoreMatrices(2);
        this.renderer.flushState(-9396);
        this.renderer.setColorOperand(MenuWidget.cacheTable, 1, -82);
        this.renderer.setAlphaOperand(MenuWidget.cacheTable, 1, (byte) 115);
    }

    /**
     * Draws this texture on unit 0 at its own size, offset by the padding, and masks it with the
     * texture of the given SpriteLoader on unit 1.
     */
    final void drawModel(int shading, int aboveFloor, ClipShape modelPntr, int colour, int z) {
        ++drawCalls;
        SpriteLoader spriteLoader = (SpriteLoader) modelPntr;
        aboveFloor += this.originY;
        shading += this.originX;
        TextureObject texture = spriteLoader.sprite;
        this.texture.setWrapMode(HuffmanShift.clampMode, (byte) 88);
        this.renderer.prepareSprite(70);
        this.renderer.bindTexture(this.texture, -2);
        this.renderer.setBlendMode(126, 1);
        this.renderer.setAlphaMode(1, 1);
        Transform transformUV = this.renderer.getModelMatrix((byte) -47);
        transformUV.setScaleAndOffset((float) this.tileSize, 0.0F, (byte) 123, (float) this.tileWidth);
        transformUV.drawTriangle(shading, aboveFloor, 0);
        Transform transform = this.renderer.getTextureMatrix((byte) -26);
        transform.setScaleAndOffset(this.texture.scaleHeight((float) this.tileSize, -17968), 1.0F, (byte) 123, this.texture.scaleWidth(31688, (float) this.tileWidth));
        this.renderer.loadMatrix(MatrixTarget.textureMatrix, (byte) -6);
        // Unit 1 gets the mask texture and its own combine mode and operand, so its colour mixes
        // with unit 0's result.
        this.renderer.setActiveUnit(1, -26328);
        this.renderer.bindTexture(texture, -2);
        this.renderer.setCombineMode(false, ColorTable.defaultCombine, MiscUtils.buffer);
        this.renderer.setColorOperand(MenuWidget.cacheTable, 0, -123);
        Transform transform1 = this.renderer.getTextureMatrix((byte) -26);
        transform1.setScaleAndOffset(texture.scaleHeight((float) this.tileSize, -17968), 1.0F, (byte) 123, texture.scaleWidth(31688, (float) this.tileWidth));
        // The mask's coordinates are shifted by shading - colour across and aboveFloor - z down,
        // after the padding has been added, so the mask stays fixed while the sprite moves.
        transform1.translateBy(texture.scaleWidth(31688, (float) (shading + -colour)), -65, texture.scaleHeight((float) (aboveFloor + -z), -17968), 0.0F);
        this.renderer.loadMatrix(MatrixTarget.textureMatrix, (byte) -6);
        this.renderer.drawQuad(false);
        this.renderer.restoreMatrices(2);
        this.renderer.flushState(-9396);
        // Unit 1's operand and combine mode are reset and its texture unbound before unit 0 is
        // made active again, otherwise later single-texture draws would still be masked.
        this.renderer.setColorOperand(CubeMapTexture2.pool, 0, -60);
        this.renderer.setCombineMode(false, ColorTable.defaultCombine, ColorTable.defaultCombine);
        this.renderer.bindTexture((Texturable) null, -2);
        this.renderer.setActiveUnit(0, -26328);
        this.renderer.flushState(-9396);
    }

    /**
     * Fills the w by h area at x, y with copies of the image, each placed inside its padded cell,
     * drawing whole tiles first and then a cut tile at the right and bottom edges.
     */
    final void drawTiled(int x, int y, int w, int h, int sky, int depth, int blend) {
    	++tiledCalls;
        Transform transformUV = this.renderer.getModelMatrix((byte) -47);
        Transform transform = this.renderer.getTextureMatrix((byte) -26);
        this.texture.setWrapMode((clippedLeft || clippedRight ? WidgetFormat.repeatMode : HuffmanShift.clampMode), (byte) 63);
        this.renderer.prepareSprite(-122);
        this.renderer.bindTexture(this.texture, -2);
        this.renderer.setBlendMode(120, blend);
        this.renderer.setAlphaMode(sky, 1);
        this.renderer.setColorOperand(OverlayHandler.cache, 1, -106);
        this.renderer.setAlphaOperand(OverlayHandler.cache, 1, (byte) 115);
        this.renderer.setColor(depth, (byte) 98);
        // onlyRight means the texture can repeat vertically and there is no vertical padding;
        // onlyLeft means the same horizontally.
        boolean onlyRight = this.clippedRight && this.originY == 0 && this.extraHeight == 0;
        boolean onlyLeft = this.clippedLeft && this.originX == 0 && this.extraWidth == 0;
        // When both hold, one quad covers the whole area and the repeat wrap does the tiling.
        if (!(onlyRight & onlyLeft)) {
            if (onlyLeft) {
                // the texture repeats horizontally, so only rows are stepped through
                int bottom = y + h;
                // Rows step by the padded height, e.g. y 0, h 50, tileSize 16, originY 2,
                // extraHeight 2: stepY is 20, full rows are drawn at 2 and 22, then a 8-pixel row
                // at 42.
                int stepY = this.getViewWidth();
                transform.setScaleAndOffset(this.texture.scaleHeight((float) this.tileSize, -17968), 1.0F, (byte) 123, this.texture.scaleWidth(31688, (float) w));
                this.renderer.loadMatrix(MatrixTarget.textureMatrix, (byte) -6);
                int start = y + this.originY;
                int end = this.tileSize + start;
                while (end <= bottom) {
                    transformUV.setScaleAndOffset((float) this.tileSize, 0.0F, (byte) 123, (float) w);
                    transformUV.drawTriangle(x, start, 0);
                    this.renderer.drawQuad(false);
                    end += stepY;
                    start += stepY;
                    this.renderer.restoreMatrices(2);
                }
                // The last row is drawn with its height and texture scale cut to rest, so the
                // image is cropped, not squeezed.
                if (start < bottom) {
                    int rest = bottom - start;
                    transform.setScaleAndOffset(this.texture.scaleHeight((float) rest, -17968), 1.0F, (byte) 123, this.texture.scaleWidth(31688, (float) w));
                    this.renderer.loadMatrix(MatrixTarget.textureMatrix, (byte) -6);
                    transformUV.setScaleAndOffset((float) rest, 0.0F, (byte) 123, (float) w);
                    transformUV.drawTriangle(x, start, 0);
                    this.renderer.drawQuad(false);
                    this.renderer.restoreMatrices(2);
                }
                this.renderer.flushState(-9396);
                this.renderer.setColorOperand(MenuWidget.cacheTable, 1, -72);
                this.renderer.setAlphaOperand(MenuWidget.cacheTable, 1, (byte) 115);
            } else if (onlyRight) {
                // the texture repeats vertically, so only columns are stepped through
                int right = x + w;
                // Columns step by the padded width from getTotalWidth, each drawn h high, since
                // the texture repeats in that direction.
                int stepX = this.getTotalWidth();
                transform.setScaleAndOffset(this.texture.scaleHeight((float) h, -17968), 1.0F, (byte) 123, this.texture.scaleWidth(31688, (float) this.tileWidth));
                this.renderer.loadMatrix(MatrixTarget.textureMatrix, (byte) -6);
                int start = x + this.originX;
                int end = this.tileWidth + start;
                while (end <= right) {
                    transformUV.setScaleAndOffset((float) h, 0.0F, (byte) 123, (float) this.tileWidth);
                    transformUV.drawTriangle(start, y, 0);
                    this.renderer.drawQuad(false);
                    start += stepX;
                    this.renderer.restoreMatrices(2);
                    end += stepX;
                }
                if (right > start) {
                    int rest = right - start;
                    transform.setScaleAndOffset(this.texture.scaleHeight((float) h, -17968), 1.0F, (byte) 123, this.texture.scaleWidth(31688, (float) rest));
                    this.renderer.loadMatrix(MatrixTarget.textureMatrix, (byte) -6);
                    transformUV.setScaleAndOffset((float) h, 0.0F, (byte) 123, (float) rest);
                    transformUV.drawTriangle(start, y, 0);
                    this.renderer.drawQuad(false);
                    this.renderer.restoreMatrices(2);
                }
                this.renderer.flushState(-9396);
                this.renderer.setColorOperand(MenuWidget.cacheTable, 1, -72);
                this.renderer.setAlphaOperand(MenuWidget.cacheTable, 1, (byte) 115);
            } else {
                // With no axis able to repeat, every tile is drawn as its own quad, row by row.
                int bottom = h + y;
                int right = x + w;
                int stepX = this.getTotalWidth();
                int stepY = this.getViewWidth();
                int sy = y + this.originY;
                int endY = sy + this.tileSize;
                while (endY <= bottom) {
                    transform.setScaleAndOffset(this.texture.scaleHeight((float) this.tileSize, -17968), 1.0F, (byte) 123, this.texture.scaleWidth(31688, (float) this.tileWidth));
                    this.renderer.loadMatrix(MatrixTarget.textureMatrix, (byte) -6);
                    int sx = this.originX + x;
                    int endX = this.tileWidth + sx;
                    while (endX <= right) {
                        transformUV.setScaleAndOffset((float) this.tileSize, 0.0F, (byte) 123, (float) this.tileWidth);
                        transformUV.drawTriangle(sx, sy, 0);
                        this.renderer.drawQuad(false);
                        endX += stepX;
                        sx += stepX;
                        this.renderer.restoreMatrices(2);
                    }
                    // A tile cut to restX is added at the end of each full row when space is left
                    // before right.
                    if (right > sx) {
                        int restX = right - sx;
                        transform.setScaleAndOffset(this.texture.scaleHeight((float) this.tileSize, -17968), 1.0F, (byte) 123, this.texture.scaleWidth(31688, (float) restX));
                        this.renderer.loadMatrix(MatrixTarget.textureMatrix, (byte) -6);
                        transformUV.setScaleAndOffset((float) this.tileSize, 0.0F, (byte) 123, (float) restX);
                        transformUV.drawTriangle(sx, sy, 0);
                        this.renderer.drawQuad(false);
                        this.renderer.restoreMatrices(2);
                    }
                    sy += stepY;
                    endY += stepY;
                }
                // The bottom leftover of height restY is drawn as one more row, with its own cut
                // tile at the right.
                if (sy < bottom) {
                    int restY = bottom - sy;
                    transform.setScaleAndOffset(this.texture.scaleHeight((float) restY, -17968), 1.0F, (byte) 123, this.texture.scaleWidth(31688, (float) this.tileWidth));
                    this.renderer.loadMatrix(MatrixTarget.textureMatrix, (byte) -6);
                    int sx = this.originX + x;
                    int endX = sx + this.tileWidth;
                    while (endX <= right) {
                        transformUV.setScaleAndOffset((float) restY, 0.0F, (byte) 123, (float) this.tileWidth);
                        transformUV.drawTriangle(sx, sy, 0);
                        this.renderer.drawQuad(false);
                        sx += stepX;
                        this.renderer.restoreMatrices(2);
                        endX += stepX;
                    }
                    if (sx < right) {
                        int restX = right - sx;
                        transform.setScaleAndOffset(this.texture.scaleHeight((float) restY, -17968), 1.0F, (byte) 123, this.texture.scaleWidth(31688, (float) restX));
                        this.renderer.loadMatrix(MatrixTarget.textureMatrix, (byte) -6);
                        transformUV.setScaleAndOffset((float) restY, 0.0F, (byte) 123, (float) restX);
                        transformUV.drawTriangle(sx, sy, 0);
                        this.renderer.drawQuad(false);
                        this.renderer.restoreMatrices(2);
                    }
                }
                this.renderer.flushState(-9396);
                this.renderer.setColorOperand(MenuWidget.cacheTable, 1, -72);
                this.renderer.setAlphaOperand(MenuWidget.cacheTable, 1, (byte) 115);
            }
        } else {
            // Single quad whose texture scale covers w by h texels, relying on repeat wrap.
            transform.setScaleAndOffset(this.texture.scaleHeight((float) h, -17968), 1.0F, (byte) 123, this.texture.scaleWidth(31688, (float) w));
            transformUV.setScaleAndOffset((float) h, 0.0F, (byte) 123, (float) w);
            transformUV.drawTriangle(x, y, 0);
            this.renderer.loadMatrix(MatrixTarget.textureMatrix, (byte) -6);
            this.renderer.drawQuad(false);
            this.renderer.restoreMatrices(2);
            this.renderer.flushState(-9396);
            this.renderer.setColorOperand(MenuWidget.cacheTable, 1, -72);
            this.renderer.setAlphaOperand(MenuWidget.cacheTable, 1, (byte) 115);
        }
    }

	/**
	 * Draws this texture over the parallelogram with corner x1, y1 and edges to x2, y2 and x3, y3,
	 * masked by the given SpriteLoader's texture on unit 1.
	 */
	final void drawRotated(float x1, float y1, float x2, float y2, float x3, float y3, ClipShape modelPntr, int z, int y) {
		++spriteCalls;
        Transform  transformUV = this.renderer.getModelMatrix((byte) -116);
        Transform transform = this.renderer.getTextureMatrix((byte) -26);
        TextureObject texture = ((SpriteLoader) modelPntr).sprite;
        this.texture.setWrapMode(WidgetFormat.repeatMode, (byte) -81);
        this.renderer.prepareSprite(26);
        this.renderer.bindTexture(this.texture, -2);
        this.renderer.setBlendMode(120, 1);
        this.renderer.setAlphaMode(1, 1);
        // With padding, the edge vectors are shrunk by tileWidth / getTotalWidth and tileSize /
        // getViewWidth and the origin moved by the padding.
        if (this.scaled) {
            float scaleX = (float) this.tileWidth / this.getTotalWidth();
            float scaleY = (float) this.tileSize / this.getViewWidth();
            transformUV.setComposed(scaleY * (y3 - y1), scaleY * (-x1 + x3), scaleX * (x2 - x1), 0.0F, 0.0F, (byte) -122, 0.0F, 1.0F, 0.0F, (-y1 + y2) * scaleX);
            transformUV.translateBy(scaleX * (this.originX + x1), -96, scaleY * (this.originY + y1), 0.0F);
        } else {
            transformUV.setComposed(-y1 + y3, x3 - x1, -x1 + x2, 0.0F, 0.0F, (byte) 18, 0.0F, 1.0F, 0.0F, y2 - y1);
            transformUV.translateBy(x1, -78, y1, 0.0F);
        }
        
        transform.setScaleAndOffset(this.texture.scaleHeight((float) this.tileSize, -17968), 1.0F, (byte) 123, this.texture.scaleWidth(31688, (float) this.tileWidth));
        this.renderer.loadMatrix(MatrixTarget.textureMatrix, (byte) -6);
        this.renderer.setActiveUnit(1, -26328);
        this.renderer.bindTexture(texture, -2);
        this.renderer.setCombineMode(false, ColorTable.defaultCombine, MiscUtils.buffer);
        this.renderer.setColorOperand(MenuWidget.cacheTable, 0, -98);
        // The mask matrix copies the model matrix, is shifted by -z, -y and scaled to the mask
        // texture's coordinates, so the mask is laid in screen space.
        Transform maskTransform = this.renderer.getTextureMatrix((byte) -26);
        maskTransform.blit(transformUV);
        maskTransform.drawTriangle(-z, -y, 0);
        maskTransform.scaleAll(texture.scaleHeight(1.0F, -17968), 1.0F, (byte) 73, texture.scaleWidth(31688, 1.0F));
        this.renderer.loadMatrix(MatrixTarget.textureMatrix, (byte) -6);
        this.renderer.drawQuad(false);
        this.renderer.restoreMatrices(2);
        this.renderer.flushState(-9396);
        // Unit 1 is reset and unbound before unit 0 is made active again, as in drawModel.
        this.renderer.setColorOperand(CubeMapTexture2.pool, 0, -84);
        this.renderer.setCombineMode(false, ColorTable.defaultCombine, ColorTable.defaultCombine);
        this.renderer.bindTexture((Texturable) null, -2);
        this.renderer.setActiveUnit(0, -26328);
        this.renderer.flushState(-9396);
    }

    /**
     * Draws the image over the parallelogram with corner x1, y1 and edge ends x2, y2 and x3, y3,
     * tinted by color.
     */
    final void drawScaled(float x1, float y1, float x2, float y2, float x3, float y3, int alpha, int color, int blend) {
        ++scaledCalls;
        Transform transformUV = this.renderer.getModelMatrix((byte) -28);
        Transform transform = this.renderer.getTextureMatrix((byte) -26);
        this.texture.setWrapMode((clippedBottom || clippedTop ? HuffmanShift.clampMode : WidgetFormat.repeatMode), (byte) 85);
        this.renderer.prepareSprite(30);
        this.renderer.bindTexture(this.texture, -2);
        this.renderer.setBlendMode(126, blend);
        this.renderer.setAlphaMode(alpha, 1);
        this.renderer.setColorOperand(OverlayHandler.cache, 1, -108);
        this.renderer.setAlphaOperand(OverlayHandler.cache, 1, (byte) 115);
        this.renderer.setColor(color, (byte) 93);
        // With padding the corners are moved onto the image: a 20 by 20 square at 0, 0 with
        // tileWidth and tileSize 16 and all padding 2 becomes corners 2, 2, then 18, 2, then 2,
        // 18.
        if (this.scaled) {
            float totalWidth = this.getTotalWidth();
            float viewHeight = this.getViewWidth();
            float stepXU = (x2 - x1) / totalWidth;
            float stepYU = (-y1 + y2) / totalWidth;
            float stepXV = (x3 - x1) / viewHeight;
            float stepYV = (-y1 + y3) / viewHeight;
            float shiftXV = stepXV * this.originY;
            float shiftYV = stepYV * this.originY;
            float shiftXU = stepXU * this.originX;
            float shiftYU = stepYU * this.originX;
            float extendXU = -stepXU * this.extraWidth;
            float extendYU = -stepYU * this.extraWidth;
            x3 = this.extraHeight * -stepXV + (x3 + shiftXU);
            float extendYV = this.extraHeight * -stepYV;
            x2 = x2 + extendXU + shiftXV;
            y2 = shiftYV + (extendYU + y2);
            y1 = shiftYV + (shiftYU + y1);
            x1 = shiftXU + x1 + shiftXV;
            y3 = shiftYU + y3 + extendYV;
        }
        // The model matrix is built from the two edge vectors and then translated to the first
        // corner.
        transformUV.setComposed(y3 - y1, -x1 + x3, -x1 + x2, 0.0F, 0.0F, (byte) 46, 0.0F, 1.0F, 0.0F, y2 - y1);
        transformUV.translateBy(x1, -91, y1, 0.0F);
        transform.setScaleAndOffset(this.texture.scaleHeight((float) this.tileSize, -17968), 1.0F, (byte) 123, this.texture.scaleWidth(31688, (float) this.tileWidth));
        this.renderer.loadMatrix(MatrixTarget.textureMatrix, (byte) -6);
        this.renderer.drawQuad(false);
        this.renderer.restoreMatrices(2);
        this.renderer.flushState(-9396);
        this.renderer.setColorOperand(MenuWidget.cacheTable, 1, -70);
        this.renderer.setAlphaOperand(MenuWidget.cacheTable, 1, (byte) 115);
    }

    /**
     * Returns the full padded width; drawSprite, drawRotated and drawScaled divide by it when
     * scaled, so it must be nonzero there.
     */
    final int getTotalWidth() {
        ++boundsCalls;
        return this.tileWidth + this.originX + this.extraWidth;
    }

	/**
	 * Whatever code is given, both fields end null.
	 */
	public static void resetState(int code) {
		if (code != 1)
			cachedEntry = null;
		defaultConfig = null;
		cachedEntry = null;
	}

    static {
        // Every call counter starts at zero.
        loadCalls = 0;
        reportCalls = 0;
        spriteCalls = 0;
        layerCalls = 0;
        drawCalls = 0;
        tiledCalls = 0;
        spriteCallsB = 0;
        boundsCalls = 0;
        scaledCalls = 0;
        simpleCalls = 0;
        fcaCalls = 0;
        viewCalls = 0;
        offsetCalls = 0;
        gaCalls = 0;
        pixelCalls = 0;
        teleCalls = 0;
        tileWidthCalls = 0;
        tileWidthQueries = 0;
        // The default tile key is built once here when the class loads.
        defaultConfig = new TileKey(10, 2, 2, 0);
    }
}
