/**
 * Holds a colour definition read from a ByteStream and turned into HSL form. decode reads opcode
 * bytes until 0 and passes each to readOpcode. Opcode 1 reads a 24-bit RGB value with readMedium,
 * and convertRgbToHsl derives lightness, saturation, chroma and hue from it; 2 reads overlay,
 * where 65535 becomes -1; 3 reads scale shifted left; 4 clears enabled. The static methods beside
 * these (countUnset, applySettings, applyAction, resetState, release) do not touch the instance
 * fields, and the static counters tally calls.
 */
final class HslColor {
    static IntCache sharedCache = new IntCache(23, -2);
    boolean enabled;
    int saturation;
    /** Flashes left for the flashed world-map element or category (ScreenNode.resetState). */
    static int pendingCount;
    int chroma;
    private int index;
    int scale;
    int lightness;
    int overlay;
    int hue;
    static int flushCount;
    static int drawCount;
    static int initCount;
    static int convertCount;
    static int lookupCount;
    static int[][] colorTable;
    static int state;
    static int readCount;
    static int decodeCalls;
    static int hslCount;

    /**
     * Any mode other than -1 calls countUnset with skip true, which returns 0 at once. Without the
     * client's control flag the loop runs until a 0 opcode; with it set, only one opcode is read.
     */
    final void decode(int mode, ByteStream stream) {
        boolean test = client.controlFlag != 0;
        if (mode != -1) {
            countUnset(-126, true, -125);
        }
        decodeCalls++;
        do {
            int opcode = stream.readUnsignedByte((byte) -65);
            if (~opcode == -1) {
                return;
            }
            this.readOpcode(stream, 113, opcode);
        } while (!test);
    }

    /**
     * Each channel is divided by 256, so it lies between 0 and just under 1. For example, max 0.75
     * and min 0.25 give lightness 0.5, which takes the second saturation formula: 0.5 / (2 - 0.75
     * - 0.25) = 0.5. Lightness and saturation then both store as 128.
     */
    private final void convertRgbToHsl(int rgb, byte mode) {
        boolean test = client.controlFlag != 0;
        hslCount++;
        double red = ((rgb & 0xff1fbb) >> -1007797712) / 256.0;
        double green = (rgb >> -1991638680 & 0xff) / 256.0;
        double blue = (0xff & rgb) / 256.0;
        double min = red;
        if (green < min) {
            min = green;
        }
        if (blue < min) {
            min = blue;
        }
        double max = red;
        if (max < green) {
            max = green;
        }
        if (blue > max) {
            max = blue;
        }
        double hueValue = 0.0;
        double satValue = 0.0;
        double lightValue = (max + min) / 2.0;
        if (max != min) {
            if (lightValue < 0.5) {
                satValue = (-min + max) / (max + min);
            }
            block0: {
                // Hue is counted in sixths of the colour wheel, and the max channel picks the
                // sector offset 0, 2 or 4. With red as max and blue above green the result is
                // negative, and nothing later clamps it.
                if (red == max) {
                    hueValue = (-blue + green) / (-min + max);
                    break block0;
                }
                if (green == max) {
                    hueValue = (blue - red) / (-min + max) + 2.0;
                    if (!test) {
                        break block0;
                    }
                }
                if (blue == max) {
                    hueValue = (-green + red) / (-min + max) + 4.0;
                    if (test) {
                        hueValue = (-blue + green) / (-min + max);
                    }
                }
            }
            if (lightValue >= 0.5) {
                satValue = (max - min) / (-min + (2.0 - max));
            }
        }
        this.lightness = (int) (lightValue * 256.0);
        double hueScale = hueValue / 6.0;
        this.saturation = (int) (satValue * 256.0);
        // Opcode -120 matches no case in readOpcode, so the null stream is never read there; only
        // readCount grows.
        if (mode <= 76) {
            this.readOpcode(null, 123, -120);
        }
        if (this.lightness >= 0) {
            // ~lightness < -256 holds exactly when lightness exceeds 255, so lightness and
            // saturation both end in 0..255.
            if (~this.lightness < -256) {
                this.lightness = 255;
                if (test) {
                    this.lightness = 0;
                }
            }
        } else {
            this.lightness = 0;
        }
        if (this.saturation < 0) {
            this.saturation = 0;
        } else if (~this.saturation < -256) {
            this.saturation = 255;
        }
        // chroma is saturation times twice the smaller of lightness and 1 - lightness, in 256ths.
        // In the example above that is 0.5 * 0.5 * 512 = 128; it is never left below 1.
        if (lightValue > 0.5) {
            this.chroma = (int) ((-lightValue + 1.0) * satValue * 512.0);
        } else {
            this.chroma = (int) (lightValue * satValue * 512.0);
            if (test) {
                this.chroma = (int) ((-lightValue + 1.0) * satValue * 512.0);
            }
        }
        if (this.chroma < 1) {
            this.chroma = 1;
        }
        // hue is the hue fraction scaled by chroma, not by 256. With green as max at 0.75 and the
        // others at 0.25, hueValue is 2, hueScale is 1/3, and hue = (int)(128 / 3) = 42.
        this.hue = (int) (this.chroma * hueScale);
    }

    /**
     * With skip true this returns 0. Otherwise, when id has no frame set it returns the stored
     * definition value. When it has one, it counts the -1 entries from start to the end and adds
     * the stored value minus the array length. Example: frameIds {5, -1, -1, 7}, start 0 and a
     * stored value of 6 give 2 + (6 - 4) = 4.
     */
    static final int countUnset(int id, boolean skip, int start) {
        boolean test = client.controlFlag != 0;
        lookupCount++;
        if (skip) {
            return 0;
        }
        FrameSet2 frameSet = DefinitionStore.lookup(id, skip, 27628);
        if (frameSet == null) {
            return DefinitionStore.definitions.get(25192, id).value;
        }
        int unsetCount = 0;
        // with the client's control flag set, the first bound check is skipped
        boolean skipCheck = test;
        for (int index = start; skipCheck || index < frameSet.frameIds.length; index++) {
            skipCheck = false;
            if (frameSet.frameIds[index] == -1) {
                ++unsetCount;
            }
        }
        return unsetCount + (DefinitionStore.definitions.get(start ^ 0x6268, id).value - frameSet.frameIds.length);
    }

    /**
     * Limit, scale and mode are applied to Output.stream in that order.
     */
    static final void applySettings(int offset, int mode, int scale, int limit) {
        drawCount++;
        Output.stream.setLimit(limit, offset);
        Output.stream.setScale(scale, 1502242504);
        Output.stream.setMode(mode, 118);
    }

    /**
     * Acts only when the start and the destination both lie in 0..MapSize.areaWidth-1 by
     * 0..SpriteData.areaLength-1. The path must have 1 to 3 steps and minSteps must exceed 71.
     * The last step is not pushed into the actor's history.
     */
    static final void applyAction(int destX, byte action, int destY, int minSteps, ActorEntity actor) {
        boolean test = client.controlFlag != 0;
        convertCount++;
        int x = actor.pathX[0];
        int y = actor.pathZ[0];
        // ~x <= -1 means x >= 0, and ~areaWidth < ~x means x < areaWidth.
        if (~x <= -1 && ~MapSize.areaWidth < ~x && y >= 0 && y < SpriteData.areaLength) {
            if (~destX <= -1 && ~MapSize.areaWidth < ~destX && destY >= 0 && ~SpriteData.areaLength < ~destY) {
                // The path is written into the shared StepBufferX and StepBufferY arrays. It is
                // found before the minSteps test, so the search runs even when minSteps rules the
                // move out.
                int pathLength = PathFinder2.findPath(destX, y, 0, StepBufferX.values, destY, -4, 0, true, 0, StepBufferY.values, SceneData.collisionMaps[actor.layerType], (byte) -68, 0, actor.getScale(-25747), x);
                if (pathLength < 1) {
                    return;
                }
                if (pathLength > 3) {
                    return;
                }
                if (minSteps <= 71) {
                    return;
                }
                boolean skipCheck = test;
                // Steps 0 to pathLength - 2 are pushed in path order, so a 3-step path pushes two
                // entries.
                for (int step = 0; skipCheck || step < pathLength - 1; step++) {
                    skipCheck = false;
                    actor.shiftHistory(action, StepBufferX.values[step], StepBufferY.values[step], -111);
                }
                return;
            }
        }
    }

    /**
     * A threshold above -112 sets state to 79. The sort gets pendingJobs.length - 1 along with the
     * caller's range and flags; afterwards AbstractWidget2.spareD is zeroed and SortBuffer.entries
     * is dropped.
     */
    static final void resetState(int start, int end, boolean ascending, boolean stable, int threshold) {
        flushCount++;
        if (threshold > -112) {
            state = 79;
        }
        EntityModel.sortEntries(-1 + JobQueue.pendingJobs.length, stable, end, (byte) -121, ascending, start, 0);
        AbstractWidget2.spareD = 0;
        SortBuffer.entries = null;
    }

    /**
     * Whatever mode is, both colorTable and sharedCache end up null.
     */
    public static void release(byte mode) {
        colorTable = null;
        if (mode != -68) {
            HslColor.sharedCache = null;
        }
        HslColor.sharedCache = null;
    }

    /**
     * Without the control flag each opcode sets one field and then leaves the block, and opcode 2
     * goes straight to the overlay read. A limit under 57 also triggers resetState, but decode
     * passes 113, so that does not happen from there.
     */
    private final void readOpcode(ByteStream stream, int limit, int opcode) {
        boolean test = client.controlFlag != 0;
        block0: {
            if (opcode != 1) {
                if (opcode != 2) {
                    if (opcode == 3) {
                        this.scale = stream.readUnsignedShort((byte) -115) << 1013091650;
                        if (!test) {
                            break block0;
                        }
                    }
                    if (opcode != 4) {
                        break block0;
                    }
                    this.enabled = false;
                    if (!test) {
                        break block0;
                    }
                }
                this.overlay = stream.readUnsignedShort((byte) -125);
                if (this.overlay == 65535) {
                    this.overlay = -1;
                    if (test) {
                        this.index = stream.readMedium(120);
                        this.convertRgbToHsl(this.index, (byte) 97);
                    }
                }
            } else {
                this.index = stream.readMedium(120);
                this.convertRgbToHsl(this.index, (byte) 97);
            }
        }
        ++readCount;
        if (limit < 57) {
            resetState(-105, -13, false, true, 67);
        }
    }

    public HslColor() {
        this.scale = 512;
        this.overlay = -1;
        this.index = 0;
        this.enabled = true;
    }

    static {
        state = -2;
        flushCount = 0;
        drawCount = 0;
        initCount = 0;
        convertCount = 0;
        lookupCount = 0;
        colorTable = new int[128][128];
        readCount = 0;
        decodeCalls = 0;
        hslCount = 0;
    }
}
