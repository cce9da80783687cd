/**
 * Draws its sprite through drawRotated about the sprite's centre and advances scrollOffset after
 * each draw. It also holds static drawing helpers and caches. drawScrolling places the sprite with
 * the spec's horizontal and vertical alignment plus its offsets. fillSpan draws a clipped
 * rectangle outline into RasterState.rows, with the top and bottom rows through
 * AbstractPacketCodec.fillArray and the two side columns written directly. primitiveClassForName
 * maps type descriptor letters to classes.
 */
final class ScrollWidget extends RenderTarget {
    /** A cache that TextureBuilder.clearCaches empties with the others. */
    static LruCache cache = new LruCache(64);

 static int callCount;
 /**
  * Starts at 0 and grows by the spec's value after each draw.
  */
 private int scrollOffset = 0;
 static int initCount;

    static int drawCount;

 /**
  * Built as IntCache(90, -1) in the static block, and fillSpan drops it when its mode is below
  * 108.
  */
 static IntCache spanCache;

    static ResourceCache3 resourceCache;

    static LruCache lruCache;

    ScrollWidget(GroupCache cache, SlotHeader spec) {
        super(cache, spec);
    }

    public static void clearStatics(int check) {
        if (check != 2) {
            ScrollWidget.clearStatics(-112);
        }
        // Drops lruCache, spanCache and resourceCache, but leaves cache untouched.
        ScrollWidget.lruCache = null;
        ScrollWidget.spanCache = null;
        ScrollWidget.resourceCache = null;
    }

    static {
        ScrollWidget.spanCache = new IntCache(90, -1);
        ScrollWidget.lruCache = new LruCache(8);
    }

    public final void drawScrolling(boolean active, byte mode) {
        drawCount++;
        // x comes from the horizontal alignment, given ConfigEntry.limit and the sprite width,
        // plus spec.offsetX.
        int x = spec.horizontal.computeLevel(ConfigEntry.limit, sprite.getWidth(), 65535) + spec.offsetX;
        // Subtracting -spec.offsetY adds the offset.
        int y = spec.vertical.computeOffset(FixedHeight.height, -26620, sprite.getHeight()) - -spec.offsetY;
        // Adding half the sprite size puts the rotation point at the sprite's centre. The halves
        // use integer division before the float conversion, so a width of 33 adds 16.
        sprite.drawRotated(x + sprite.getWidth() / 2 + 0.0f, y + sprite.getHeight() / 2 + 0.0f, 4096, this.scrollOffset);

        // The offset advances after drawing, so the first draw uses 0.
        this.scrollOffset += ((SlotHeader) this.spec).value;
        // Any mode above -13 sets the offset to -83 in place of the advanced value.
        if (mode > -13) {
            this.scrollOffset = -83;
        }
    }

    static final void fillSpan(int bottomY, int topY, byte mode, int leftX, int color, int rightX) {
        int flowFlag = client.flowFlag;
        ++initCount;

        spanDone:
        {
            // Nothing is drawn unless rows topY to bottomY overlap the clip rows. Otherwise only
            // the spanCache test at the end runs.
            if (RasterState.clipBottom >= topY && bottomY >= RasterState.clipTop) {
                boolean drawLeft;
                leftClamp:
                {
                    // A left edge outside the clip is moved onto it and its column is hidden, but
                    // the moved value still bounds the top and bottom rows. For example, clipLeft
                    // 0, clipRight 99, leftX -5 and rightX 50 give rows running from 0 to 50 and
                    // only the right column.
                    if (leftX < RasterState.clipLeft) {
                        drawLeft = false;
                        leftX = RasterState.clipLeft;
                        if (flowFlag == 0) {
                            break leftClamp;
                        }
                    }
                    if (leftX > RasterState.clipRight) {
                        leftX = RasterState.clipRight;
                        drawLeft = false;
                        if (flowFlag != 0) {
                            drawLeft = true;
                        }
                    } else {
                        drawLeft = true;
                    }
                }

                boolean drawRight;
                rightClamp:
                {
                    // The right edge is clamped the same way: left of the clip bound or beyond
                    // RasterState.clipRight hides its column.
                    if (rightX >= RasterState.clipLeft) {
                        if (rightX > RasterState.clipRight) {
                            drawRight = false;
                            rightX = RasterState.clipRight;
                            if (flowFlag == 0) {
                                break rightClamp;
                            }
                        }
                        drawRight = true;
                        if (flowFlag != 0) {
                            drawRight = false;
                            rightX = RasterState.clipLeft;
                        }
                    } else {
                        drawRight = false;
                        rightX = RasterState.clipLeft;
                    }
                }

                //setups the top and bottom of the span
                if (topY >= RasterState.clipTop) {
                    // topY moves past the drawn row, so the columns start below it. With topY 10
                    // and bottomY 20 inside the clip, rows 10 and 20 are filled and the columns
                    // cover 11 to 19.
                    AbstractPacketCodec.fillArray(rightX, leftX, false, color, RasterState.rows[topY++]);
                    if (flowFlag != 0) {
                        topY = RasterState.clipTop;
                    }
                } else {
                    // A top above the clip draws no top row, and the columns start at clipTop.
                    topY = RasterState.clipTop;
                }

                if (bottomY <= RasterState.clipBottom) {
                    AbstractPacketCodec.fillArray(rightX, leftX, false, color, RasterState.rows[bottomY--]);
                    if (flowFlag != 0) {
                        bottomY = RasterState.clipBottom;
                    }
                } else {
                    bottomY = RasterState.clipBottom;
                }

                // while the flow flag is set, each loop runs its body once before the first bound check
                bothSides:
                {
                    // With one column hidden, only the other is drawn and the combined loop below
                    // is skipped. With both hidden, nothing more is drawn.
                    if (!drawLeft || !drawRight) {
                        if (drawLeft) {
                            //draw the left vertical border of the span
                            int rowIndex = topY;
                            boolean check = flowFlag == 0;
                            while (true) {
                                if (check && rowIndex > bottomY) {
                                    if (flowFlag != 0) {
                                        break;
                                    }
                                    break spanDone;
                                }
                                check = true;
                                RasterState.rows[rowIndex][leftX] = color;
                                rowIndex++;
                            }
                        }
                        if (drawRight) {
                            //draw the right vertical border of the span
                            int rowIndex = topY;
                            boolean check = flowFlag == 0;
                            while (true) {
                                if (check && bottomY < rowIndex) {
                                    if (flowFlag != 0) {
                                        break bothSides;
                                    }
                                    break;
                                }
                                check = true;
                                RasterState.rows[rowIndex][rightX] = color;
                                rowIndex++;
                            }
                        }
                        break spanDone;
                    }
                }

                //draw both vertical borders of the span
                int rowIndex = topY;
                boolean check = flowFlag == 0;
                while (true) {
                    if (check && rowIndex > bottomY) {
                        break;
                    }
                    check = true;
                    int[] var_arr_bk = RasterState.rows[rowIndex];
                    var_arr_bk[rightX] = color;
                    var_arr_bk[leftX] = color;
                    rowIndex++;
                }
            }
        }

        // Runs whether or not anything was drawn.
        if (mode < 108) {
            ScrollWidget.spanCache = null;
        }
    }

    /**
     * B, I, S and J map to their primitive classes for any mode. With a mode below 4, every other
     * descriptor gives null. From mode 4 up, Z, F, D and C map too, and anything else goes to
     * Class.forName, which throws ClassNotFoundException for an unknown name.
     */
    static final Class primitiveClassForName(String descriptor, byte mode) throws ClassNotFoundException {
        ScrollWidget.callCount++;

        if(descriptor.equals("B")) {
            return byte.class;
        } else if(descriptor.equals("I")) {
            return int.class;
        } else if(descriptor.equals("S")) {
            return short.class;
        } else if(descriptor.equals("J")) {
            return long.class;
        } else if(mode < 4) {
            return null;
        } else if(descriptor.equals("Z")) {
            return boolean.class;
        } else if(descriptor.equals("F")) {
            return float.class;
        } else if(descriptor.equals("D")) {
            return double.class;
        } else {
            return descriptor.equals("C") ? char.class : Class.forName(descriptor);
        }
    }
}
