/**
 * Colour-gradient texture stage. decode loads colour stops, either as a numbered preset or as
 * explicit stops from the stream. finish falls back to preset 1 and then interpolates the stops
 * into a 257-entry packed-RGB palette. sampleRows looks up each mono input value in that palette,
 * so finish must run after decode for the rows to use the loaded stops. Stop positions and
 * channels use a 0–4096 fixed-point scale. The static drawView and drawOverlay render the world
 * map into a canvas box.
 */
final class GradientPalette extends BaseTerrain {
    private int[][] stops;
    /**
     * Each entry holds a colour packed as red << 16, green << 8 and blue. Until buildPalette fills
     * it, every entry is 0.
     */
    private int[] palette = new int[257];

    public GradientPalette() {
        super(1, false);
    }

    // Interpolates the colour stops into a 257-entry lookup table.
    private final void buildPalette(byte direction) {
        buildPaletteCount++;
        int guard = 52 / ((direction - 47) / 63);
        int len = this.stops.length;
        if (len > 0) {
            for (int index = 0; index < 257; index++) {
                // Index 0–256 becomes position 0–4096, which is the scale of the stop positions.
                // The counting loop stops at the first stop lying beyond the position, so it
                // expects the stops to be in ascending order.
                int position = index << 4;
                int stop = 0;
                for (int i = 0; i < len && position >= this.stops[i][0]; i++) {
                    stop++;
                }

                int red;
                int green;
                int blue;
                // A position before the first stop takes stops[0] unchanged, and a position at or
                // past the last stop takes the last stop. Every other position blends the two
                // stops around it.
                if(stop <= 0 || stop >= len) {
                    int[] entry;
                    if(stop < len) {
                        entry = this.stops[stop];
                    } else {
                        entry = this.stops[len - 1];
                    }
                    red = entry[1];
                    green = entry[2];
                    blue = entry[3];
                } else {
                    int[] next = this.stops[stop];
                    int[] previous = this.stops[stop - 1];
                    // The weight is 12-bit fixed point. For example, with preset 1 at index 128
                    // (position 2048), the weight is (2048 << 12) / 4096 = 2048. Red then becomes
                    // (2048 * 0 + 2048 * 4096) >> 12 = 2048, and after >> 4 it is 128.
                    int weight = (position - previous[0] << 12) / (next[0] - previous[0]);
                    int inverse = 4096 - weight;
                    red = (inverse * previous[1] + weight * next[1]) >> 12;
                    blue = (inverse * previous[3] + weight * next[3]) >> 12;
                    green = (inverse * previous[2] + weight * next[2]) >> 12;
                }

                // Channels go from the 0–4096 scale down to 0–256. A stop at 4096 would give 256,
                // so the clamps below hold each channel to 0–255.
                red >>= 4;
                green >>= 4;
                blue >>= 4;
                if (red < 0) {
                    red = 0;
                }

                if (red > 255) {
                    red = 255;
                }

                if (green < 0) {
                    green = 0;
                }

                if (green > 255) {
                    green = 255;
                }

                if (blue < 0) {
                    blue = 0;
                }

                if (blue > 255) {
                    blue = 255;
                }

                this.palette[index] = BitOr.apply(BitOr.apply(green << 8, red << 16), blue);
            }
        }
    }

    final void finish(byte type) {
        if(this.stops == null) {
            // If decode left no stops, preset 1 is used.
            this.applyPreset(1, false);
        }

        refreshCount++;
        if(type >= -51) {
            lastEntry = null;
        }

        this.buildPalette((byte) -97);
    }

    final void decode(final int length, final int mode, final ByteStream databuffer) {
        if(length != 4095) {
            lastEntry = null;
        }
        loadCount++;
        if(mode == 0) {
            final int preset = databuffer.readUnsignedByte((byte) -80);
            if(preset != 0) {
                // Preset numbers above 6 make applyPreset throw.
                this.applyPreset(preset, false);
            }
            else {
                // One count byte sets the number of stops, and a count of 0 leaves buildPalette
                // with nothing to do. Each stop then reads a 16-bit position followed by three
                // channel bytes. Shifting the channels left by 4 turns 0–255 into 0–4080, which
                // matches the 0–4096 scale of the presets.
                this.stops = new int[databuffer.readUnsignedByte((byte) -121)][4];
                for(int i = 0; i < this.stops.length; i++) {
                    this.stops[i][0] = databuffer.readUnsignedShort((byte) -113);
                    this.stops[i][1] = databuffer.readUnsignedByte((byte) -109) << 4;
                    this.stops[i][2] = databuffer.readUnsignedByte((byte) -86) << 4;
                    this.stops[i][3] = databuffer.readUnsignedByte((byte) -119) << 4;
                }

            }
        }
    }

    // Loads one of the built-in gradient presets; 0 keeps the current stops.
    private final void applyPreset(final int type, final boolean recalculate) {
        applyPresetCount++;
        switch(type) {
        case 0:
            break;

        case 1: //'\001'
            this.stops = new int[][] {
                    {
                            0, 0, 0, 0
                    }, {
                            4096, 4096, 4096, 4096
                    }
            };
            break;

        case 2: //'\002'
            this.stops = new int[][] {
                    {
                            0, 2650, 2602, 2361
                    }, {
                            2867, 2313, 1799, 1558
                    }, {
                            3072, 2618, 1734, 1413
                    }, {
                            3276, 2296, 1220, 947
                    }, {
                            3481, 2072, 963, 722
                    }, {
                            3686, 2730, 2152, 1766
                    }, {
                            3891, 2232, 1060, 915
                    }, {
                            4096, 1686, 1413, 1140
                    }
            };
            break;

        case 3: //'\003'
            this.stops = new int[][] {
                    {
                            0, 0, 0, 4096
                    }, {
                            663, 0, 4096, 4096
                    }, {
                            1363, 0, 4096, 0
                    }, {
                            2048, 4096, 4096, 0
                    }, {
                            2727, 4096, 0, 0
                    }, {
                            3411, 4096, 0, 4096
                    }, {
                            4096, 0, 0, 4096
                    }
            };
            break;

        case 4: //'\004'
            this.stops = new int[][] {
                    {
                            0, 0, 0, 0
                    }, {
                            1843, 0, 0, 1493
                    }, {
                            2457, 0, 0, 2939
                    }, {
                            2781, 0, 1124, 3565
                    }, {
                            3481, 546, 3084, 4031
                    }, {
                            4096, 4096, 4096, 4096
                    }
            };
            break;

        case 5: //'\005'
            this.stops = new int[][] {
                    {
                            0, 80, 192, 321
                    }, {
                            155, 321, 449, 562
                    }, {
                            389, 578, 690, 803
                    }, {
                            671, 947, 995, 1140
                    }, {
                            897, 1285, 1397, 1509
                    }, {
                            1175, 1525, 1429, 1413
                    }, {
                            1368, 1734, 1461, 1333
                    }, {
                            1507, 1413, 1525, 1702
                    }, {
                            1736, 1108, 1590, 2056
                    }, {
                            2088, 1766, 2056, 2666
                    }, {
                            2355, 2409, 2586, 3276
                    }, {
                            2691, 3116, 3148, 3228
                    }, {
                            3031, 3806, 3710, 3196
                    }, {
                            3522, 3437, 3421, 3019
                    }, {
                            3727, 3116, 3148, 3228
                    }, {
                            4096, 2377, 2505, 2746
                    }
            };
            break;

        case 6: //'\006'
            // This preset's first stop sits at 2048. buildPalette therefore gives every position
            // below 2048 the first stop's colour unchanged.
            this.stops = new int[][] {
                    {
                            2048, 0, 4096, 0
                    }, {
                            2867, 4096, 4096, 0
                    }, {
                            3276, 4096, 4096, 0
                    }, {
                            4096, 4096, 0, 0
                    }
            };
            break;

        default:
            throw new RuntimeException("Invalid gradient preset");
        }

        // The only calls shown pass false, which keeps the existing palette array.
        if(recalculate) {
            this.palette = null;
        }

    }

    static IntCache cache = new IntCache(32, -1);
    static int loadCount;
    static int applyPresetCount;
    static int refreshCount;
    static int buildPaletteCount;
    static FileLoader lastEntry;
    static int directionCheckCount;

    static final boolean isValidDirection(final int type, final int direction) {
        if(type != -12097) {
            reset(39);
        }
        directionCheckCount++;
        // Directions 0 through 3 and 9 are valid. All other values are rejected.
        return direction >= 0 && direction < 4 || direction == 9;
    }

    static int getColorRowsCount;

    public static void reset(int direction) {
        cache = null;
        lastEntry = null;
    }

    final int[][] sampleRows(final int row, final byte check) {
        getColorRowsCount++;
        final int[][] texture = this.colorCache.getRows(true, row);
        // Rows are only refilled when the colour cache flags them dirty. Otherwise the rows
        // already in the cache are returned unchanged.
        if(this.colorCache.dirty) {
            final int[] values = this.getMonoInput(0, -1090477337, row);
            final int[] reds = texture[0];
            final int[] greens = texture[1];
            final int[] blues = texture[2];
            for(int x = 0; x < TextureSize.width; x++) {
                // The input is shifted right by 4 and clamped to 0–256, which is exactly the index
                // range of the 257-entry palette.
                int level = values[x] >> 4;
                if(level < 0) {
                    level = 0;
                }

                if(level > 256) {
                    level = 256;
                }

                final int colour = this.palette[level];
                // The masks and shifts put each 8-bit channel back on the 0–4080 scale, that is,
                // the channel times 16. For example, a palette colour of 0x808080 gives red =
                // 0x800000 >> 12 = 2048.
                reds[x] = BitAnd.apply(colour, 0xff0000) >> 12;
                greens[x] = BitAnd.apply(colour, 0xff00) >> 4;
                blues[x] = BitAnd.apply(colour, 0xff) << 4;
            }
        }

        int guard = -47 / ((-32 - check) / 47);
        return texture;
    }

    static int drawCount;
    static float scaleFactor;

    /**
     * The world map's main view (content type 1400, client.drawInterface) in the box at left, top:
     * once the map is loaded (MapLoading.stage 100), its tiles about the centre that the load set
     * (MapScroll.centreX, MapView.centreY), zoom pixels a tile, as renderAll draws them; black
     * before.
     */
    static final void drawView(int height, int width, int top, int left, Canvas3 canvas) {
        canvas.setClip(left, top, width + left, height + top);
        canvas.fillRect(top, width, height, left, 0xff000000, 49);
        if (MapLoading.stage < 100) {
            return;
        }
        // At least one tile is shown in each direction, even when zoom is larger than the box. For
        // example, a width of 300 at zoom 4 gives 75 columns, and the view starts 37 columns left
        // of the centre.
        int columns = Math.max(1, (int) (width / WorldMap.zoom));
        int rows = Math.max(1, (int) (height / WorldMap.zoom));
        int x = WorldMap.originX + MapScroll.centreX - columns / 2;
        int y = WorldMap.originY + MapView.centreY - rows / 2;
        // The second argument is y + rows and the fourth is y. drawOverlay passes the same order,
        // with originY + mapHeight and originY.
        WorldMap.setViewport(x, y + rows, x + columns, y, left, top, left + width, top + height);
        WorldMap.renderAll(canvas);
    }

    static final void drawOverlay(final int type, final int height, final int width, final int top, final int left, final Canvas3 canvas) {
        drawCount++;
        canvas.setClip(left, top, width + left, height + top);
        canvas.fillRect(top, width, height, left, 0xff000000, 49);
        if(MapLoading.stage >= 100) {
            // The map is fitted inside the box without changing its proportions and is centred
            // there. For example, a 200×200 box and a map 400 wide by 200 high give an aspect of
            // 0.5. That makes the map 200 by 100 pixels, drawn 50 pixels below top.
            final float aspect = (float) WorldMap.mapHeight / (float) WorldMap.mapWidth;
            int drawWidth;
            int drawHeight;
            if(aspect < 1.0F) {
                drawWidth = width;
                drawHeight = (int) ((float) width * aspect);
            }
            else {
                drawHeight = height;
                drawWidth = (int) ((float) height / aspect);
            }

            final int drawTop = top + (height - drawHeight) / 2;
            final int drawLeft = left + (width - drawWidth) / 2;
            // The whole map is rendered and captured into MapCache.cachedState only when there is
            // no capture yet or its size differs from width and height. On every call after that,
            // the capture is simply drawn.
            if(MapCache.cachedState == null || MapCache.cachedState.getWidth() != width || height != MapCache.cachedState.getHeight()) {
                WorldMap.setViewport(WorldMap.originX, WorldMap.originY + WorldMap.mapHeight, WorldMap.originX + WorldMap.mapWidth, WorldMap.originY, drawLeft, drawTop, drawLeft + drawWidth, drawTop + drawHeight);
                WorldMap.renderAll(canvas);
                MapCache.cachedState = canvas.capture(drawLeft, drawTop, drawWidth, drawHeight, false);
            }

            MapCache.cachedState.draw(drawLeft, drawTop);
            final int boxWidth = drawWidth * SpawnStats.spawnTotal / WorldMap.mapWidth;
            if(type < 70) {
                // A type below 70 clears cache and lastEntry partway through the draw.
                reset(13);
            }
            // The box is converted from map units to pixels by multiplying by drawWidth / mapWidth
            // and drawHeight / mapHeight. Its top edge is measured up from the bottom of the drawn
            // map, because map y increases upward while canvas y increases downward.
            final int boxHeight = ViewState.viewHeight * drawHeight / WorldMap.mapHeight;
            final int boxLeft = flush.flushCount * drawWidth / WorldMap.mapWidth + drawLeft;
            final int boxTop = -boxHeight + (-(LoadProgress.loadStep * drawHeight / WorldMap.mapHeight) + drawTop) + drawHeight;
            // The alpha of 0x88 makes the box translucent. It is red unless ImageCache.mainGame is
            // the same object as HandlerHolder.cachedHandler, in which case it is white.
            int boxColour = 0x88ff0000;
            if(ImageCache.mainGame == HandlerHolder.cachedHandler) {
                boxColour = 0x88ffffff;
            }

            canvas.fillRectBlend(boxLeft, boxTop, boxWidth, boxHeight, boxColour, 1);
            canvas.drawRect(boxLeft, boxTop, boxWidth, boxHeight, boxColour, 0);
            if(HslColor.pendingCount > 0) {
                final int alpha;
                // The alpha rises by 5 per step up to 250 at step 50, then falls and reaches 0 at
                // step 100. For example, step 60 gives 200.
                if(TempCounters.tempCounterAf <= 50) {
                    alpha = TempCounters.tempCounterAf * 5;
                }
                else {
                    alpha = 500 - 5 * TempCounters.tempCounterAf;
                }
                for(TileCache tile = (TileCache) WorldMap.renderList.first((byte) 61); tile != null; tile = (TileCache) WorldMap.renderList.next(-20740)) {
                    final CharTable md = WorldMap.fontLoader.load(tile.lastIndex, (byte) 13);
                    if(Constants.isShown((byte) 25, md)) {
                        if(tile.lastIndex == WidgetRenderer2.noneValue) {
                            final int tilex = drawLeft + (tile.tileX * drawWidth) / WorldMap.mapWidth;
                            // Each marker is a 4×4 square of colour 0xffff00 centred on its tile,
                            // with the tile's y flipped the same way as the box. A tile is marked
                            // only if Constants.isShown accepts it and either its lastIndex equals
                            // WidgetRenderer2.noneValue or its group matches a
                            // Bzip2Decoder.pendingBits value other than -1.
                            final int tiley = drawTop + (WorldMap.mapHeight - tile.tileY) * drawHeight / WorldMap.mapHeight;
                            canvas.fillRect(tiley - 2, 4, 4, tilex - 2, (alpha << 24) | 0x00ffff00, 77);
                        }
                        else if(Bzip2Decoder.pendingBits != -1 && md.group == Bzip2Decoder.pendingBits) {
                            final int tilex = drawLeft + (tile.tileX * drawWidth) / WorldMap.mapWidth;
                            final int tiley = drawTop + (WorldMap.mapHeight - tile.tileY) * drawHeight / WorldMap.mapHeight;
                            canvas.fillRect(tiley - 2, 4, 4, tilex - 2, alpha << 24 | 0x00ffff00, 75);
                        }
                    }
                }

            }
        }
    }
}
