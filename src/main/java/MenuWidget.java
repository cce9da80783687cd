/*
 * Keeps an attached object that createObject returns. The static helpers are separate:
 * drawMenuTooltip draws an icon kept inside the screen bounds, with optional wrapped text in a
 * box, and records the drawn bounds. isConfirmKey tests key codes, cacheFile stores a File under a
 * key in a shared table, and resetHandler drops this class's table.
 */
import java.io.File;

final class MenuWidget extends AbstractTrigRenderer {
    /** The step ResourceCache3.drift drifts by, turning at -20 and 10. */
    static int driftStep = 1;

    static CharConverter cacheTable = new CharConverter();
    static int inputCount;
    private Object attachment;
    static int keyCount;
    static int drawCount3;
    static int attachCount;
    static int cacheCount;
    static int baseSeed = 1337;
    static int retryCount = 1;
    static int menuCount;

    /**
     * Arguments up to 101 return null; otherwise a new three-element array is built on each call.
     */
    static final Sentinel[] getDefaultOptions(int arg0) {
        menuCount++;
        if (arg0 <= 101)
            return null;
        return new Sentinel[]{AssetCache.sentinel, SoundTables.buffer, RenderBatch.bufferPool};
    }

    /**
     * Any argument but -1842 runs resetHandler(-123), which drops cacheTable. The method always
     * returns false.
     */
    final boolean isLoaded(int arg0) {
        inputCount++;
        if (arg0 != -1842)
            resetHandler(-123);
        return false;
    }

    static final void drawMenuTooltip
            (TileCache arg0, CharTable arg1, byte arg2, Canvas3 arg3) {
        drawCount3++;
        ColorTexture icon = arg1.getSprite(arg3, false, (byte) -126);
        // Without a sprite, nothing is drawn or recorded.
        if (icon == null)
            return;
        int size = icon.getWidth();
        if (icon.getHeight() > size)
            size = icon.getHeight();
        int padding = 10;
        int menuX = arg0.tileWidth;
        int menuY = arg0.visibleCount;
        int lineCount = 0;
        int maxWidth = 0;
        int textBlockHeight = 0;
        if (arg1.text != null) {
            // Every line but the last has its final four characters cut, both here when measuring
            // and later when drawing, so such lines must have at least four characters.
            lineCount = TextLayout.wrapper.splitLines
                    (arg1.text, LineBuffer.lines, null, null, 102);
            for (int i = 0; i < lineCount; i++) {
                String line = LineBuffer.lines[i];
                if (i < lineCount - 1)
                    line = line.substring(0, -4 + line.length());
                int width = FontCache.cacheEntry.getStringWidth(line);
                if (maxWidth < width)
                    maxWidth = width;
            }
            textBlockHeight = FontCache.cacheEntry.getDescent() / 2 + lineCount
                    * FontCache.cacheEntry.getLineHeight();
        }
        int textX = arg0.tileWidth + size / 2;
        int textY = arg0.visibleCount;
        // The first test holds when screenX + size <= menuX. Near the right edge, the icon is
        // pinned at zoomX - size and the text is set to its left. Near the left edge, the icon is
        // pinned at screenX and the text to its right; for screenX 0, size 32 and anchor x 10,
        // textX = 5 + maxWidth / 2 + 10 + 16. Otherwise the anchor is kept.
        if (~(ScreenBounds.screenX + size)
                >= ~menuX) {
            if (ScreenBounds.zoomX - size
                    < menuX) {
                textX = -(size / 2) + ScreenBounds.zoomX
                        + (-padding + -(maxWidth / 2)) - 5;
                menuX = ScreenBounds.zoomX + -size;
            }
        } else {
            textX = 5 + maxWidth / 2
                    + (padding + (ScreenBounds.screenX + size / 2));
            menuX = ScreenBounds.screenX;
        }
        // The vertical clamp works the same way: an anchor within size of screenY pins the icon at
        // the top with text below it, and one below clipBottom - size pins it at the bottom with
        // the text block above.
        if (~(size + ScreenBounds.screenY)
                < ~menuY) {
            textY = ScreenBounds.screenY + size / 2 + padding;
            menuY = ScreenBounds.screenY;
        } else if (~menuY < ~(ScreenBounds.clipBottom + -size)) {
            textY = -(size / 2)
                    + ScreenBounds.clipBottom
                    + -padding - textBlockHeight;
            menuY = -size + ScreenBounds.clipBottom;
        }
        // The icon is centred in its clamped square and turned by atan2 of the shift from the
        // anchor, scaled so that pi maps to 32767 and masked to 16 bits. An unclamped icon has a
        // zero shift and so angle 0.
        icon.drawRotated(menuX + size / 2.0F,
                menuY + size / 2.0F, 4096,
                (int) (32767.0
                        * (Math.atan2(menuX
                                          + -arg0.tileWidth,
                        menuY
                                + -arg0.visibleCount)
                        / Math.PI))
                        & 65535);
        // Throws ArithmeticException for arg2 from -43 to 35, where the divisor is 0.
        arg2 = (byte) (74 % ((-4 - arg2) / 40));
        int boxTop = -2;
        int boxLeft = -2;
        int boxBottom = -2;
        int boxRight = -2;
        if (arg1.text != null) {
            // boxLeft and boxRight hold the text's top y and its bottom y, which is lineCount *
            // lineHeight + 3 lower. boxTop and boxBottom hold the left and right x, 5 pixels
            // outside the widest line centred on textX. Without text, all four stay -2.
            boxLeft = textY;
            boxTop = -5
                    + (-(maxWidth / 2) + textX);
            boxBottom = boxTop
                    - (-maxWidth - 10);
            boxRight = boxLeft
                    + (FontCache.cacheEntry.getLineHeight()
                    * lineCount + 3);
            // Background and border are each drawn only when their colour is nonzero.
            if (arg1.backgroundColor != 0)
                arg3.fillRect(boxLeft,
                        -boxTop + boxBottom,
                        boxRight - boxLeft, boxTop,
                        arg1.backgroundColor, 77);
            if (~arg1.borderColor != -1)
                arg3.drawRectangle(boxBottom - boxTop,
                        -4, boxLeft,
                        arg1.borderColor, boxTop,
                        boxRight + -boxLeft);
            for (int i = 0; i < lineCount; i++) {
                String line = LineBuffer.lines[i];
                if (~i
                        > ~(lineCount - 1))
                    line = line.substring(0,
                            -4 + line.length());
                FontCache.cacheEntry.drawCentered(arg3, line,
                        textX, textY,
                        arg1.textColor, true);
                textY += FontCache.cacheEntry.getLineHeight();
            }
        }
        // Bounds are recorded when a sprite id or text exists, with the four box values and an
        // icon square of half size around (menuX, menuY).
        if (arg1.spriteId != -1
                || arg1.text != null) {
            int half = size >> 1;
            LinkedEdge bounds = new LinkedEdge(arg0);
            bounds.textTop = boxLeft;
            bounds.iconTop = menuY
                    - half;
            bounds.iconRight = menuX
                    - -half;
            bounds.textLeft = boxTop;
            bounds.iconBottom = menuY
                    + half;
            bounds.textRight = boxBottom;
            bounds.iconLeft = -half + menuX;
            bounds.textBottom = boxRight;
            DebugFlags.boundsList.add(bounds, 31316);
        }
    }

    MenuWidget(ResourceKey arg0, Object arg1, int arg2) {
        super(arg0, arg2);
        attachment = arg1;
    }

    /**
     * Returns true for 12, 13, 49, 51 and 60 whatever arg1 is, and for 57 and 1004 after the arg1
     * step. With arg1 true, cacheFile(null, 39, null) only counts.
     */
    static final boolean isConfirmKey(int arg0, boolean arg1) {
        keyCount++;
        if (~arg0 == -13 || ~arg0 == -61
                || arg0 == 13
                || ~arg0 == -52
                || arg0 == 49)
            return true;
        if (arg1)
            cacheFile(null, 39, null);
        if (arg0 == 57
                || arg0 == 1004)
            return true;
        return false;
    }

    final Object createObject(byte arg0) {
        attachCount++;
        // Throws ArithmeticException for arg0 from -52 to 54.
        arg0 = (byte) (49 % ((arg0 - 1) / 54));
        return attachment;
    }

    /**
     * Any argument but -5 first makes a counted-only cacheFile call; cacheTable is then dropped in
     * every case.
     */
    public static void resetHandler(int arg0) {
        if (arg0 != -5)
            cacheFile(null, 70, null);
        cacheTable = null;
    }

    static final void cacheFile(String arg0, int arg1, File arg2) {
        cacheCount++;
        // Only arg1 2 stores arg2 under arg0; other values are just counted.
        if (arg1 != 2)
            return;
        TerrainLighter.cacheTable.put(arg0, arg2);
    }
}
