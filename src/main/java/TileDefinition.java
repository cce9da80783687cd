/*
 * Holds one tile-sprite definition decoded from an opcode byte stream, plus static helpers for
 * loading progress, grid pathfinding and per-tile effects. readConfig passes each opcode to
 * readProperty until it reads opcode 0, and resetDefaults then replaces the -1 placeholders for
 * lightLevel and mode, which depends on whether opcode 3 was read. buildSpriteAt,
 * buildMaskedSprite and getFlags split packed sprite ids through spriteLoader into frame sets and
 * OR their render flags. updateLoadingStatus moves shared loading-stage state forward and finishes
 * cached models in index order. floodFill searches a CollisionMap using shared static arrays and
 * reports its end tile through static fields, while applyTileEffect passes an effect value to the
 * object found at a tile.
 */
import java.awt.Frame;

final class TileDefinition {
    /**
     * Maps the high 16 bits of a packed sprite id to a CharPredicate frame set; every build method
     * and getFlags dereference it without a null check, so it must be set before they run.
     */
    AnimationLoader spriteLoader;
    /**
     * Each static int counter here is incremented once per call of one method: search by
     * buildMaskedSprite, minus by resetDefaults, removal by readProperty, flood by floodFill, and
     * the similarly named ones by their methods.
     */
    static int search;
    static int minus;
    static int removal;
    int sizeX;
    boolean hasExtended;
    /**
     * Parallel to tileKinds, both sized by opcode 1; each entry packs a frame set id in the high
     * 16 bits and a frame id in the low 16 bits, so 0x00030005 means frame 5 of set 3.
     */
    int[] tileSprites;
    int groupId;
    /**
     * Filled by opcode 13; a slot stays null when its recorded size was 0.
     */
    int[][] subtiles;
    /**
     * -1 means not yet set; opcode 9 overwrites it, and resetDefaults turns a remaining -1 into 2
     * or 0.
     */
    int mode;
    int layer;
    /**
     * Uses the same -1 convention as mode, filled by opcode 10.
     */
    int lightLevel;
    int rotation;
    boolean hasFlag2;
    /**
     * Set by opcode 14; adds render flag 512 and is passed to every renderAnimatedModelPart call.
     */
    boolean mirrored;
    int baseTint;
    /**
     * Optional second sprite layer from opcode 12, packed like tileSprites and read with the same
     * index; it may be null or shorter than tileSprites, so each read checks the length first.
     */
    private int[] extraSprites;
    int[] tileKinds;
    static int flood;
    int opacity;
    /**
     * Set by opcode 15; either this or ActionEvent2.alwaysBlend must hold before a secondary
     * sprite index is used.
     */
    boolean enabled2;
    static Frame frame;
    int shadowMode;
    /**
     * Cached Class object for Disposable, loaded on the first type 2 call of applyTileEffect and
     * reused afterwards.
     */
    static Class ddaClass;
    /**
     * Created with 256 slots only when opcode 3 appears, so whether it is null tells resetDefaults
     * if that opcode was read; every unsigned byte index fits.
     */
    boolean[] enabledOps;
    static int tileEffectCount;
    static int spriteCount;
    static int flags;
    static int readConfigCount;
    static int loadingUpdateCount;
    int reserved;
    // The sequence id (AnimationLoader.getSequence).
    int lastIndex;

    /**
     * Leaves values read from opcodes 9 and 10 alone and only resolves the -1 placeholders: a
     * definition that carried opcode 3 gets 2, any other gets 0.
     */
    final void resetDefaults(int i) {
        // The divisor (80 - i) / 33 is 0 for i from 48 to 112, which throws ArithmeticException,
        // so callers must pass i outside that range.
        int check = -54 % ((80 - i) / 33);
        if (-1 == lightLevel) {
            if (null != enabledOps) {
                lightLevel = 2;
            } else {
                lightLevel = 0;
            }
        }

        if (-1 == mode) {
            if (null != enabledOps) {
                mode = 2;
            } else {
                mode = 0;
            }
        }

        minus++;
    }

    /**
     * Refreshes the loading text in FailingOutputStream.tag and the value in PacketWriter.counter
     * from the current LoadStage, then finishes any cached models that have become ready.
     */
    static final void updateLoadingStatus(int i) {
        loadingUpdateCount++;
        // The stage array is built on first use, and the current stage starts at its first entry.
        if (null == SoundTables.instruments) {
            SoundTables.instruments
                    = LoadStage.createStages((byte) -108);
            SceneRenderer2.sceneCache = SoundTables.instruments[0];
        }
        // Any argument other than -5823 also clears the shared frame reference.
        if (i != -5823)
            frame = null;
        // Kept so a stage change made inside updateLoading can be detected and the finished stage
        // reported.
        LoadStage previousStage = SceneRenderer2.sceneCache;
        int percent = GameStateUpdater.updateLoading(false);
        if (SceneRenderer2.sceneCache != previousStage) {
            // the stage advanced while updating
            if (LoadStage.lastStage != SceneRenderer2.sceneCache) {
                // When the stage moved, the text and value come from the stage just completed, not
                // from the new one.
                FailingOutputStream.tag
                    = (previousStage.completeText.getText
                       (DialogManager.dialogId, (byte) 126));
                PacketWriter.counter = previousStage.completeValue;
            } else {
                // Arriving at the last stage switches state instead of updating the text.
                StateSwitch.setState(-22149, 3);
            }
        } else {
            FailingOutputStream.tag
                = (SceneRenderer2.sceneCache.text.getText(DialogManager.dialogId,
                                                          (byte) 126));
            // The percentage is appended directly, so a text of "Loading " and a percent of 40
            // give "Loading 40%".
            if (SceneRenderer2.sceneCache.showsPercent) {
                FailingOutputStream.tag
                    = new StringBuffer(String.valueOf(FailingOutputStream.tag))
                       .append
                       (percent).append
                       ("%").toString();
            }
            PacketWriter.counter = SceneRenderer2.sceneCache.value;
        }
        // Models are finished strictly in order: the sentinel index marks the last finished model,
        // and each one finished raises it, which lets the next index qualify in the same pass.
        if (StateHolder2.cachedModels != null) {
            for (int index = EntityModel.sentinel + 1;
                 index < StateHolder2.cachedModels.length; index++) {
                // ~a <= -101 means a >= 100, ~sentinel == ~(index - 1) means sentinel == index -
                // 1, and ~pendingState <= -2 means pendingState >= 1; with sentinel -1, index 0 is
                // tried first.
                if (~StateHolder2.cachedModels[index].getLoadPercent(24165 + i) <= -101
                    && ~EntityModel.sentinel == ~(index - 1)
                    && ~SphereMapEffect.pendingState <= -2
                    && StateHolder2.cachedModels[index].isReady((byte) 72)) {
                    StateHolder2.cachedModels[index].finish(5938 + i);
                    ChatPlayerFlags.register(12667, StateHolder2.cachedModels[index]);
                    EntityModel.sentinel++;
                }
            }
        }
    }

    /**
     * lightLevel, mode, shadowMode, baseTint and rotation start at -1, so a later reader can tell
     * whether an opcode supplied them.
     */
    public TileDefinition() {
        mirrored = false;
        mode = -1;
        shadowMode = -1;
        hasFlag2 = false;
        layer = 5;
        sizeX = 2;
        groupId = 0;
        lightLevel = -1;
        opacity = 99;
        hasExtended = false;
        baseTint = -1;
        rotation = -1;
        enabled2 = false;
    }

    /**
     * Builds a render copy of base for sprite slot index, optionally blended with the slot named
     * by secondary, and passes the caller's partArg and partFlag to renderAnimatedModelPart.
     */
    final SceneRenderer buildMaskedSprite
        (int renderFlags, boolean partFlag, byte copyMode, SceneRenderer base, int index,
         int partArg, int secondary, int level) {
        search++;
        int kind = tileKinds[index];
        int sprite = tileSprites[index];
        // Java keeps only the low five bits of an int shift distance, so this shift is by 16 and
        // yields the frame set id.
        CharPredicate primary = spriteLoader.getFrameSet(sprite >> 2041203088, -121);
        int primaryId = sprite & 0xffff;
        // Without a primary frame set the copy keeps renderFlags as passed, without even bit 32.
        if (null == primary)
            return base.createCopy(copyMode, renderFlags, true);
        CharPredicate secondaryEntry = null;
        // ~secondary != 0 is the same test as secondary != -1, so -1 means no secondary sprite.
        if ((enabled2 || ActionEvent2.alwaysBlend) && ~secondary != 0
            && secondary < tileSprites.length) {
            // From here secondary holds the low 16 bits of that sprite's id, and renderAnimatedModelPart
            // receives that id. When this block is skipped, secondary still holds the index passed
            // in.
            secondary = tileSprites[secondary];
            secondaryEntry = spriteLoader.getFrameSet(secondary >> 1602323696, -125);
            secondary &= 65535;
        }
        // Render bits are only ever added: 512 for mirrored, and 128, 256 or 1024 whenever either
        // frame set asks for them.
        if (mirrored)
            renderFlags |= 512;
        if (primary.needsFlag128(0, primaryId))
            renderFlags |= 128;
        if (primary.needsFlag256(9675, primaryId))
            renderFlags |= 256;
        if (primary.needsFlag1024(primaryId, (byte) 38))
            renderFlags |= 1024;
        if (null != secondaryEntry) {
            if (secondaryEntry.needsFlag128(0, secondary))
                renderFlags |= 128;
            if (secondaryEntry.needsFlag256(9675, secondary))
                renderFlags |= 256;
            if (secondaryEntry.needsFlag1024(secondary, (byte) 38))
                renderFlags |= 1024;
        }
        // Bit 32 is set on every copy made from a valid primary frame set.
        renderFlags |= 32;
        SceneRenderer model = base.createCopy(copyMode, renderFlags, true);
        // The level is passed one lower than the value received.
        model.renderAnimatedModelPart(partArg, secondary, partFlag, kind, level - 1, primary,
                              secondaryEntry, mirrored, primaryId);
        return model;
    }

    // Breadth-first search over a 128x128 grid centred on the start tile;
    // the last visited tile is stored even when the target is not reached.
    static final boolean floodFill
        (int orientation, int destY, int checkValue, CollisionMap map, int width, int length,
         int startY, int targetType, int startX, int blockMask, int destX) {
        // Costs go into HslColor.colorTable and direction codes into PingRequest.directions, both
        // in local coordinates where the start is (64,64). A 0 in directions means unvisited, so
        // those arrays must be zero apart from the start, which gets 99.
        flood++;
        int currentX = startX;
        int currentY = startY;
        int centerX = 64;
        int centerY = 64;
        // Local coordinates are world minus base: with startX 3200, baseX is 3136, and the start
        // maps to local 64.
        int baseX = startX - centerX;
        // Only a checkValue of 256 leaves the shared frame untouched.
        if (checkValue != 256)
            clearFrame(false);
        PingRequest.directions[centerX][centerY] = 99;
        int baseY = startY - centerY;
        HslColor.colorTable[centerX][centerY] = 0;
        // The queue is a ring spread over PathBuffers.queueX and TileRenderer3.scratchBuffer, and
        // head and tail wrap at 4096 through & 0xfff.
        int tail = 0;
        PathBuffers.queueX[tail] = currentX;
        int head = 0;
        TileRenderer3.scratchBuffer[tail++] = currentY;
        // Clipping flags are indexed relative to map.offsetX and map.offsetZ, not to the local
        // grid.
        int[][] clipping = map.flags;
        while (head != tail) {
            currentY = TileRenderer3.scratchBuffer[head];
            currentX = PathBuffers.queueX[head];
            int localX = currentX - baseX;
            head = head + 1 & 0xfff;
            int localY = currentY - baseY;
            int clipX = currentX - map.offsetX;
            int clipY = currentY - map.offsetZ;
            switch (targetType) {
            // -4 succeeds only on the exact destination tile.
            case -4:
                if (currentX == destX && destY == currentY) {
                    PathResult.finalX = currentX;
                    DateUtil.resetCount = currentY;
                    return true;
                }
                break;
            // -3 succeeds when WidgetFactory.rectsOverlap reports overlap with the width by length
            // area at destX, destY.
            case -3:
                if (WidgetFactory.rectsOverlap(2, destX, width, currentY, destY,
                                               currentX, 106, length, 2)) {
                    PathResult.finalX = currentX;
                    DateUtil.resetCount = currentY;
                    return true;
                }
                break;
            // -2 and -1 ask the collision map whether an area or an object of width by length at
            // the destination is reached, taking blockMask into account.
            case -2:
                if (map.reachedArea(2, currentX, destY, width, length, destX, 2, blockMask,
                                    (byte) -108, currentY)) {
                    PathResult.finalX = currentX;
                    DateUtil.resetCount = currentY;
                    return true;
                }
                break;
            case -1:
                if (map.reachedObject(destY, 2, (byte) -42, length, currentX, destX,
                                      currentY, width, blockMask)) {
                    DateUtil.resetCount = currentY;
                    PathResult.finalX = currentX;
                    return true;
                }
                break;
            case 0:
            case 1:
            case 2:
            case 3:
            // Types 0 to 3 and 9 test wall reach with the given orientation; every other value
            // tests decoration reach.
            case 9:
                if (map.reachedWall(destY, 2, orientation, destX, (byte) 12, targetType,
                                    currentY, currentX)) {
                    DateUtil.resetCount = currentY;
                    PathResult.finalX = currentX;
                    return true;
                }
                break;
            default:
                if (map.reachedDecoration(orientation, 76, destY, 2, destX, targetType,
                                          currentX, currentY)) {
                    DateUtil.resetCount = currentY;
                    PathResult.finalX = currentX;
                    return true;
                }
                break;
            }
            // Every neighbour queued from this tile gets a cost one higher than this tile's cost.
            int cost = HslColor.colorTable[localX][localY] + 1;
            // A step is queued only if the cell is unvisited, inside the grid and clear of the
            // masked clipping bits. The cells checked are those a footprint covering
            // clipX..clipX+1 and clipY..clipY+1 would move into, so a -x step checks column
            // clipX-1 at rows clipY and clipY+1.
            if (localX > 0 && PingRequest.directions[localX - 1][localY] == 0
                && (clipping[clipX - 1][clipY] & 0x43a40000) == 0
                && (clipping[clipX - 1][clipY + 1] & 0x4e240000) == 0) {
                PathBuffers.queueX[tail] = currentX - 1;
                TileRenderer3.scratchBuffer[tail] = currentY;
                // Direction codes are 2 for -x, 8 for +x, 1 for -y and 4 for +y; each diagonal
                // stores the sum of its two parts, such as 3 for -x,-y and 12 for +x,+y.
                PingRequest.directions[localX - 1][localY] = 2;
                tail = 0xfff & tail + 1;
                HslColor.colorTable[localX - 1][localY] = cost;
            }
            // The +x side is column clipX+2, just past the two-tile footprint.
            if (localX < 126 && PingRequest.directions[localX + 1][localY] == 0
                && (0x60e40000 & clipping[clipX + 2][clipY]) == 0
                && (0x78240000 & clipping[clipX + 2][clipY + 1]) == 0) {
                PathBuffers.queueX[tail] = currentX + 1;
                TileRenderer3.scratchBuffer[tail] = currentY;
                PingRequest.directions[localX + 1][localY] = 8;
                tail = 0xfff & tail + 1;
                HslColor.colorTable[localX + 1][localY] = cost;
            }
            if (localY > 0 && PingRequest.directions[localX][localY - 1] == 0
                && (clipping[clipX][clipY - 1] & 0x43a40000) == 0
                && (clipping[clipX + 1][clipY - 1] & 0x60e40000) == 0) {
                PathBuffers.queueX[tail] = currentX;
                TileRenderer3.scratchBuffer[tail] = currentY - 1;
                PingRequest.directions[localX][localY - 1] = 1;
                tail = 0xfff & tail + 1;
                HslColor.colorTable[localX][localY - 1] = cost;
            }
            if (localY < 126 && PingRequest.directions[localX][localY + 1] == 0
                && (0x4e240000 & clipping[clipX][clipY + 2]) == 0
                && (clipping[clipX + 1][clipY + 2] & 0x78240000) == 0) {
                PathBuffers.queueX[tail] = currentX;
                TileRenderer3.scratchBuffer[tail] = currentY + 1;
                tail = 0xfff & tail + 1;
                PingRequest.directions[localX][localY + 1] = 4;
                HslColor.colorTable[localX][localY + 1] = cost;
            }
            // A diagonal step needs three clear cells, the two side edges and the corner, each
            // checked with its own mask.
            if (localX > 0 && localY > 0
                && PingRequest.directions[localX - 1][localY - 1] == 0
                && (0x4fa40000 & clipping[clipX - 1][clipY]) == 0
                && (clipping[clipX - 1][clipY - 1] & 0x43a40000) == 0
                && (clipping[clipX][clipY - 1] & 0x63e40000) == 0) {
                PathBuffers.queueX[tail] = currentX - 1;
                TileRenderer3.scratchBuffer[tail] = currentY - 1;
                PingRequest.directions[localX - 1][localY - 1] = 3;
                tail = tail + 1 & 0xfff;
                HslColor.colorTable[localX - 1][localY - 1] = cost;
            }
            if (localX < 126 && localY > 0
                && PingRequest.directions[localX + 1][localY - 1] == 0
                && (clipping[clipX + 1][clipY - 1] & 0x63e40000) == 0
                && (clipping[clipX + 2][clipY - 1] & 0x60e40000) == 0
                && (clipping[clipX + 2][clipY] & 0x78e40000) == 0) {
                PathBuffers.queueX[tail] = currentX + 1;
                TileRenderer3.scratchBuffer[tail] = currentY - 1;
                tail = tail + 1 & 0xfff;
                PingRequest.directions[localX + 1][localY - 1] = 9;
                HslColor.colorTable[localX + 1][localY - 1] = cost;
            }
            if (localX > 0 && localY < 126
                && PingRequest.directions[localX - 1][localY + 1] == 0
                && (0x4fa40000 & clipping[clipX - 1][clipY + 1]) == 0
                && (0x4e240000 & clipping[clipX - 1][clipY + 2]) == 0
                && (clipping[clipX][clipY + 2] & 0x7e240000) == 0) {
                PathBuffers.queueX[tail] = currentX - 1;
                TileRenderer3.scratchBuffer[tail] = currentY + 1;
                tail = tail + 1 & 0xfff;
                PingRequest.directions[localX - 1][localY + 1] = 6;
                HslColor.colorTable[localX - 1][localY + 1] = cost;
            }
            if (localX < 126 && localY < 126
                && PingRequest.directions[localX + 1][localY + 1] == 0
                && (0x7e240000 & clipping[clipX + 1][clipY + 2]) == 0
                && (clipping[clipX + 2][clipY + 2] & 0x78240000) == 0
                && (0x78e40000 & clipping[clipX + 2][clipY + 1]) == 0) {
                PathBuffers.queueX[tail] = currentX + 1;
                TileRenderer3.scratchBuffer[tail] = currentY + 1;
                tail = 0xfff & tail + 1;
                PingRequest.directions[localX + 1][localY + 1] = 12;
                HslColor.colorTable[localX + 1][localY + 1] = cost;
            }
        }
        // currentX and currentY only change on dequeue, so this is the tile taken from the queue
        // last, which need not be the one closest to the target.
        DateUtil.resetCount = currentY;
        PathResult.finalX = currentX;
        return false;
    }

    /**
     * Stores the payload of one opcode in the fields; opcodes 14 to 18 carry no payload and only
     * set a flag, and an opcode without a case, such as 4 or anything above 18, reads no bytes.
     */
    private final void readProperty(ByteStream stream, int opcode, int check) {
        removal++;
        switch (opcode) {
        case 1: {
            // The layout is a u16 count, then count kinds, count low halves and count high halves.
            // Each high half is shifted up 16 (the distance reduces to 16 under five-bit masking)
            // and added, so low 5 with high 3 gives 0x00030005.
            int count = stream.readUnsignedShort((byte) -122);
            tileKinds = new int[count];
            for (int index = 0; index < count; index++)
                tileKinds[index] = stream.readUnsignedShort((byte) -114);
            tileSprites = new int[count];
            for (int index = 0; index < count; index++)
                tileSprites[index] = stream.readUnsignedShort((byte) -119);
            // high halves of the sprite ids follow the low halves
            for (int index = 0; index < count; index++)
                tileSprites[index]
                    = ((stream.readUnsignedShort((byte) -114) << -910624112)
                       + tileSprites[index]);
            break;
        }
        case 2:
            shadowMode = stream.readUnsignedShort((byte) -123);
            break;
        case 3: {
            // Reading opcode 3 again replaces the array and drops flags set earlier.
            enabledOps = new boolean[256];
            int count = stream.readUnsignedByte((byte) -99);
            for (int index = 0; index < count; index++)
                enabledOps[stream.readUnsignedByte((byte) -111)] = true;
            break;
        }
        case 5:
            layer = stream.readUnsignedByte((byte) -121);
            break;
        case 6:
            rotation = stream.readUnsignedShort((byte) -128);
            break;
        case 7:
            baseTint = stream.readUnsignedShort((byte) -121);
            break;
        case 8:
            opacity = stream.readUnsignedByte((byte) -78);
            break;
        case 9:
            mode = stream.readUnsignedByte((byte) -110);
            break;
        case 10:
            lightLevel = stream.readUnsignedByte((byte) -121);
            break;
        case 11:
            sizeX = stream.readUnsignedByte((byte) -102);
            break;
        case 12: {
            // This count is a single byte, unlike the u16 of opcode 1, so at most 255 extra
            // entries are read; the two passes combine low and high halves as in opcode 1.
            int count = stream.readUnsignedByte((byte) -116);
            extraSprites = new int[count];
            for (int index = 0; index < count; index++)
                extraSprites[index] = stream.readUnsignedShort((byte) -114);
            for (int index = 0; index < count; index++)
                extraSprites[index]
                    = ((stream.readUnsignedShort((byte) -115) << 1364761584)
                       + extraSprites[index]);
            break;
        }
        case 13: {
            // The slot count is a u16, and each slot's size is one byte.
            int count = stream.readUnsignedShort((byte) -127);
            subtiles = new int[count][];
            for (int index = 0; index < count; index++) {
                // A size of 0 leaves this slot null. Otherwise the first value comes from
                // readMedium and the rest are unsigned shorts.
                int size = stream.readUnsignedByte((byte) -83);
                if (size > 0) {
                    subtiles[index] = new int[size];
                    subtiles[index][0] = stream.readMedium(127);
                    for (int part = 1; part < size; part++)
                        subtiles[index][part] = stream.readUnsignedShort((byte) -115);
                }
            }
            break;
        }
        case 14:
            mirrored = true;
            break;
        case 15:
            enabled2 = true;
            break;
        case 16:
            hasExtended = true;
            break;
        case 17:
            groupId = stream.readUnsignedByte((byte) -119);
            break;
        case 18:
            hasFlag2 = true;
            break;
        }
        // check must keep (-59 - check) / 51 nonzero, that is outside -109..-9, or this throws
        // ArithmeticException; readConfig passes -127, which gives 68 / 51 = 1.
        int quotient = 124 / ((-59 - check) / 51);
    }

    /**
     * Like buildMaskedSprite but with fixed part arguments, and it also draws the extraSprites
     * layer for index, blended with the secondary slot's extra entry, in a second pass over the
     * same copy.
     */
    final SceneRenderer buildSpriteAt
        (byte check, SceneRenderer base, int secondary, int level, int renderFlags, int index) {
        spriteCount++;
        int kind = tileKinds[index];
        int sprite = tileSprites[index];
        CharPredicate primary = spriteLoader.getFrameSet(sprite >> -540869680, -122);
        int primaryId = sprite & 65535;
        if (null == primary)
            return base.createCopy((byte) 1, renderFlags, true);
        CharPredicate secondaryEntry = null;
        // The raw secondary index is kept because secondary is overwritten with a frame id below,
        // while the extra-layer lookup still needs the index.
        int secondaryIndex = secondary;
        // ~tileSprites.length < ~secondary is the same as secondary < tileSprites.length.
        if ((enabled2 || ActionEvent2.alwaysBlend) && ~secondary != 0
            && ~tileSprites.length < ~secondary) {
            secondary = tileSprites[secondary];
            secondaryEntry = spriteLoader.getFrameSet(secondary >> -969256208, -117);
            secondary &= 65535;
        }
        CharPredicate extraEntry = null;
        CharPredicate secondaryExtraEntry = null;
        int extraId = 0;
        int secondaryExtraId = 0;
        if (check > -90)
            buildMaskedSprite(-113, false, (byte) 5, null, -23, 68, -126, 64);
        if (null != extraSprites) {
            // ~extraSprites.length < ~index is index < extraSprites.length; a shorter extra layer
            // simply has no entry here.
            if (~extraSprites.length < ~index) {
                extraId = extraSprites[index];
                // ~extraId != -65536 is extraId != 65535, so a packed value of exactly 65535 means
                // no extra sprite and leaves extraEntry null.
                if (~extraId != -65536) {
                    extraEntry = spriteLoader.getFrameSet(extraId >> 1086587824, -119);
                    extraId &= 65535;
                }
            }
            if ((enabled2 || ActionEvent2.alwaysBlend) && ~secondaryIndex != 0
                && secondaryIndex < extraSprites.length) {
                secondaryExtraId = extraSprites[secondaryIndex];
                if (~secondaryExtraId != -65536) {
                    secondaryExtraEntry = spriteLoader.getFrameSet(secondaryExtraId >> 1318305008, -122);
                    secondaryExtraId &= 65535;
                }
            }
        }
        // The final flags are the OR over all up to four frame sets: primary, extra, secondary and
        // secondary extra.
        if (mirrored)
            renderFlags |= 512;
        if (primary.needsFlag128(0, primaryId))
            renderFlags |= 128;
        if (primary.needsFlag256(9675, primaryId))
            renderFlags |= 256;
        if (primary.needsFlag1024(primaryId, (byte) 38))
            renderFlags |= 1024;
        if (extraEntry != null) {
            if (extraEntry.needsFlag128(0, extraId))
                renderFlags |= 128;
            if (extraEntry.needsFlag256(9675, extraId))
                renderFlags |= 256;
            if (extraEntry.needsFlag1024(extraId, (byte) 38))
                renderFlags |= 1024;
        }
        if (null != secondaryEntry) {
            if (secondaryEntry.needsFlag128(0, secondary))
                renderFlags |= 128;
            if (secondaryEntry.needsFlag256(9675, secondary))
                renderFlags |= 256;
            if (secondaryEntry.needsFlag1024(secondary, (byte) 38))
                renderFlags |= 1024;
        }
        if (secondaryExtraEntry != null) {
            if (secondaryExtraEntry.needsFlag128(0, secondaryExtraId))
                renderFlags |= 128;
            if (secondaryExtraEntry.needsFlag256(9675, secondaryExtraId))
                renderFlags |= 256;
            if (secondaryExtraEntry.needsFlag1024(secondaryExtraId, (byte) 38))
                renderFlags |= 1024;
        }
        renderFlags |= 32;
        SceneRenderer model = base.createCopy((byte) 1, renderFlags, true);
        // The first pass always runs, with the secondary frame set null when no blend applied.
        model.renderAnimatedModelPart(0, secondary, false, kind, level - 1,
                              primary, secondaryEntry, mirrored, primaryId);
        // The extra pass runs only when the index has an extra frame set, and it uses
        // secondaryExtraId, which stays 0 when no secondary extra was found.
        if (null != extraEntry)
            model.renderAnimatedModelPart(0, secondaryExtraId, false, kind, level - 1,
                                  extraEntry, secondaryExtraEntry,
                                  mirrored, extraId);
        return model;
    }

    // Combines the render flags of the primary, secondary and extra sprites.
    final int getFlags(int check, int secondary, boolean withExtras, int index) {
        // Computes the same flags as buildSpriteAt without building a copy, and withExtras false
        // leaves out the extra layer. With no primary frame set it returns 0, without bit 32.
        flags++;
        int result = 0;
        int secondaryId = 0;
        int sprite = tileSprites[index];
        CharPredicate secondaryEntry = null;
        // The divisor is 0 for check from -42 to 34, which throws ArithmeticException.
        int quotient = 64 / ((-4 - check) / 39);
        CharPredicate primary = spriteLoader.getFrameSet(sprite >> -1368307408, -121);
        int primaryId = sprite & 65535;
        if (null == primary)
            return result;
        if ((enabled2 || ActionEvent2.alwaysBlend) && secondary != -1
            && tileSprites.length > secondary) {
            int secondarySprite = tileSprites[secondary];
            secondaryEntry = spriteLoader.getFrameSet(secondarySprite >> 102830384, -123);
            secondaryId = secondarySprite & 65535;
        }
        if (mirrored)
            result |= 512;
        if (primary.needsFlag128(0, primaryId))
            result |= 128;
        if (primary.needsFlag256(9675, primaryId))
            result |= 256;
        if (primary.needsFlag1024(primaryId, (byte) 38))
            result |= 1024;
        if (secondaryEntry != null) {
            if (secondaryEntry.needsFlag128(0, secondaryId))
                result |= 128;
            if (secondaryEntry.needsFlag256(9675, secondaryId))
                result |= 256;
            if (secondaryEntry.needsFlag1024(secondaryId, (byte) 38))
                result |= 1024;
        }
        if (null != extraSprites && withExtras) {
            // ~index > ~extraSprites.length is index < extraSprites.length.
            if (~index > ~extraSprites.length) {
                int extra = extraSprites[index];
                // As in buildSpriteAt, a packed value of 65535 means no extra sprite and adds no
                // bits.
                if (~extra != -65536) {
                    CharPredicate extraEntry
                        = spriteLoader.getFrameSet(extra >> -1423507376, -117);
                    int extraId = extra & 65535;
                    if (null != extraEntry) {
                        if (extraEntry.needsFlag128(0, extraId))
                            result |= 128;
                        if (extraEntry.needsFlag256(9675, extraId))
                            result |= 256;
                        if (extraEntry.needsFlag1024(extraId, (byte) 38))
                            result |= 1024;
                    }
                }
            }
            // The secondary extra entry counts only under the same blend conditions as the
            // secondary sprite.
            if ((enabled2 || ActionEvent2.alwaysBlend) && ~secondary != 0
                && secondary < extraSprites.length) {
                int extra = extraSprites[secondary];
                if (~extra != -65536) {
                    CharPredicate extraEntry
                        = spriteLoader.getFrameSet(extra >> -2120160272, -125);
                    int extraId = extra & 65535;
                    if (extraEntry != null) {
                        if (extraEntry.needsFlag128(0, extraId))
                            result |= 128;
                        if (extraEntry.needsFlag256(9675, extraId))
                            result |= 256;
                        if (extraEntry.needsFlag1024(extraId, (byte) 38))
                            result |= 1024;
                    }
                }
            }
        }
        result |= 32;
        return result;
    }

    /**
     * Reads one-byte opcodes until it meets 0, which ends the record without a payload; each other
     * opcode's bytes are read by readProperty before the next opcode.
     */
    final void readConfig(ByteStream stream, boolean clear) {
        for (;;) {
            int opcode = stream.readUnsignedByte((byte) -125);
            if (0 == opcode) {
                break;
            }
            readProperty(stream, opcode, -127);
        }
        // clear only clears the shared frame reference and does not touch the decoded fields.
        if (clear)
            clearFrame(true);
        readConfigCount++;
    }

    /**
     * Passes effect to the object stored for plane, x, y in one of four slots chosen by type: 0
     * walls, 1 tile objects, 2 objects of class Disposable, 3 ground decorations. Objects with a
     * model state get it directly; others are redrawn through MapMarker.drawSprite with their id.
     */
    static final void applyTileEffect(int effect, int x, int rotation, int y,
                                      byte check, int plane, int type,
                                      int shape) {
        tileEffectCount++;
        // ~y > ~(SpriteData.areaLength - 1) is y < areaLength - 1, so x runs from 0 to areaWidth -
        // 2 and y from 0 to areaLength - 2.
        if (0 <= x && 0 <= y && x < MapSize.areaWidth - 1
            && ~y > ~(SpriteData.areaLength - 1)) {
            // Returning here also skips the frame check at the end.
            if (null == ValueResolver.levelData)
                return;
            if (0 == type) {
                Disposable wall = (Disposable) PrimaryWalls.get(plane, x, y);
                Disposable wallPart = (Disposable) SecondaryWalls.get(plane, x, y);
                // Shape 2 skips the primary wall but still handles the secondary wall.
                if (null != wall && shape != 2) {
                    if (wall instanceof SceneEntity)
                        ((SceneEntity) wall).model.hide((byte) 100, effect);
                    else
                        MapMarker.drawSprite(x, type, effect, y, (byte) -18,
                                             wall.getId(-5582), shape, rotation, plane);
                }
                if (wallPart != null) {
                    if (!(wallPart instanceof SceneEntity))
                        MapMarker.drawSprite(x, type, effect, y, (byte) -32,
                                             wallPart.getId(-5582), shape, rotation, plane);
                    else
                        ((SceneEntity) wallPart).model.hide((byte) 58, effect);
                }
            } else if (1 == type) {
                Disposable object = (Disposable) OverlayPanel.getTileObject(plane, x, y);
                if (object != null) {
                    if (object instanceof SceneObject2)
                        ((SceneObject2) object).renderState.hide((byte) 102, effect);
                    else {
                        int id = object.getId(-5582);
                        // Only shapes 4 to 8 draw, all with shape 4 and differing in rotation: 6
                        // adds 4, and 7 uses ((rotation + 2) & 3) + 4, so rotation 3 gives 5.
                        // Shape 8 draws both rotation + 4 and that turned value.
                        switch (shape) {
                        case 4:
                        case 5:
                            MapMarker.drawSprite(x, type, effect, y, (byte) -34,
                                                 id, 4, rotation, plane);
                            break;
                        case 6:
                            MapMarker.drawSprite(x, type, effect, y, (byte) -42,
                                                 id, 4, rotation - -4, plane);
                            break;
                        case 7:
                            MapMarker.drawSprite(x, type, effect, y, (byte) -88,
                                                 id, 4, (2 + rotation & 3) - -4, plane);
                            break;
                        case 8:
                            MapMarker.drawSprite(x, type, effect, y, (byte) -120,
                                                 id, 4, rotation + 4, plane);
                            MapMarker.drawSprite(x, type, effect, y, (byte) -125,
                                                 id, 4, (rotation - -2 & 3) - -4, plane);
                            break;
                        }
                    }
                }
            } else if (2 == type) {
                // The class is looked up by name once and cached, and a failed lookup becomes
                // NoClassDefFoundError.
                if (ddaClass == null) {
                    try {
                        ddaClass = Class.forName("Disposable");
                    } catch (ClassNotFoundException classNotFoundException) {
                        throw new NoClassDefFoundError
                              (classNotFoundException.getMessage());
                    }
                }
                Disposable object = (Disposable) WidgetFactory.findObject(plane, x, y, ddaClass);
                if (object != null) {
                    // Shape 11 is drawn as shape 10.
                    if (shape == 11)
                        shape = 10;
                    if (object instanceof ModelEntity)
                        ((ModelEntity) object).model.hide((byte) 110, effect);
                    else
                        MapMarker.drawSprite(x, type, effect, y, (byte) -111,
                                             object.getId(-5582), shape, rotation, plane);
                }
            } else if (3 == type) {
                Disposable object = (Disposable) EntityRegistry.lookup(plane, x, y);
                if (object != null) {
                    // Only DynamicGroundDecoration receives the effect through its state; any
                    // other decoration is redrawn.
                    if (!(object instanceof DynamicGroundDecoration))
                        MapMarker.drawSprite(x, type, effect, y, (byte) -108,
                                             object.getId(-5582), shape, rotation, plane);
                    else
                        ((DynamicGroundDecoration) object).state.update((byte) 27, effect);
                }
            }
        }
        // Every check other than -98 clears the shared frame.
        if (check != -98)
            frame = null;
    }

    /**
     * frame ends up null for either value of bool.
     */
    public static void clearFrame(boolean bool) {
        frame = null;
        if (!bool)
            frame = null;
    }
}
