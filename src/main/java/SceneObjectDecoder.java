/**
 * Decodes one opcode-tagged definition from a ByteStream into per-instance fields and tables, and
 * also holds static helpers that animate object definitions, aim a view at a tile and start a page
 * redirect. decode reads opcodes until it reaches 0 and hands each to decodeField. decodeField
 * reads that opcode's payload into title, label, slot or a count-prefixed table, or reads and
 * discards it. Unless kind is 5, finishDecode then defaults label to title. The static counters
 * track calls, and cache is a shared NodeCache that reset and redirectPage can drop.
 */
final class SceneObjectDecoder
{
    /** Press point x relative to the dragged widget. */
    static int offsetX;
    /**
     * Opcode 1 sets it; finishDecode copies it into label when label is still null.
     */
    private String title;

    /**
     * Opcode 10: a count byte, then that many ints.
     */
    private int[] weightTable;

    /**
     * Opcode 17 sets it from an unsigned short; it starts at -1, so a definition without opcode 17
     * can be told apart from slot 0.
     */
    private int slot;

    /**
     * Opcode 18 fills this table, slotTable, flagValues and varTable as parallel arrays. Each
     * record reads the varTable, flagValues and slotTable ints in that order, then this string.
     */
    private String[] stringTable;

    private int[] varTable;

    private int[] slotTable;

    /**
     * Opcode 14: count rows, each of two unsigned bytes.
     */
    private int[][] entryTable;

    /**
     * Opcode 3: count rows, each an unsigned short followed by two ints.
     */
    private int[][] pairTable;

    /**
     * Opcode 4 uses the same row layout as pairTable.
     */
    private int[][] spawnTable;

    private int[] flagValues;

    /**
     * Opcode 13: a count byte, then that many unsigned shorts.
     */
    private int[] flagIds;

    /**
     * Opcode 19 fills this table, modeTable, sizeTable and nameTable in parallel. Each record
     * reads the timerTable, modeTable and sizeTable ints in that order, then a nameTable string.
     */
    private int[] timerTable;

    private String[] nameTable;

    private int[] sizeTable;

    private int[] modeTable;

    /**
     * Opcode 249's key/value table. It is created on first use and sized from that first count
     * only, so a later 249 adds to the same table.
     */
    private NodeCache scriptCache;

    /**
     * Opcode 2 sets it, and so does opcode 5 when controlFlag is nonzero; otherwise finishDecode
     * falls back to title.
     */
    private String label;

    static int pairIndex;

    static int bindCount;

    static int decodeCount;

    static int updateCount;

    static int resetCount;

    /**
     * Created at class load with capacity 512; reset, and redirectPage for any code other than
     * 6673, set it to null.
     */
    static NodeCache cache;

    static int finishCount;

    static int initCount;

    final void decode(int kind, ByteStream stream)
    {
        int controlFlag = client.controlFlag;

        // Opcode 0 ends the definition.
        while (true)
        {
            int opcode = stream.readUnsignedByte((byte) -86);

            if (~opcode == -1)
            {
                break;
            }

            // decodeField is called with mark 0, so each field read adds one to finishCount.
            decodeField(opcode, stream, 0);

            // A nonzero controlFlag stops after the first field, even without a terminating 0.
            if (controlFlag != 0)
            {
                break;
            }
        }

        decodeCount++;

        // Kind 5 skips finishDecode, so label stays null unless opcode 2 supplied it.
        if (kind != 5)
        {
            finishDecode(false);
        }
    }

    private final void decodeField(int opcode, ByteStream stream, int mark)
    {
        int controlFlag = client.controlFlag;

        // With controlFlag 0, every handled opcode leaves through break l1 once its payload is
        // read; a nonzero flag lets control continue into the checks for later opcodes.
        l1:
        {
            if (opcode == 1)
            {
                title = stream.readString((byte) 102);

                if (controlFlag == 0)
                {
                    break l1;
                }
            }

            // The nested opcode != n tests send opcodes 2, 5, 9, 13 and 14 to code placed after
            // their enclosing blocks. Opcode 2 goes to the else branch, 5 and 9 to the single
            // reads near the end, 13 to the flagIds loop and 14 to the entryTable loop.
            if (opcode != 2)
            {
                if (~opcode == -4)
                {
                    int count = stream.readUnsignedByte((byte) -122);
                    // A count of 0 allocates an empty table and reads no rows.
                    pairTable = new int[count][3];

                    int index = 0;
                    int enter;

                    if (controlFlag != 0)
                    {
                        enter = 0;
                    }
                    else
                    {
                        enter = 1;
                    }

                    while (true)
                    {
                        if (enter != 0)
                        {
                            // ~index <= ~count is index >= count, so rows 0 to count-1 are read.
                            // The other table loops use the same bound in differently written
                            // forms.
                            if (~index <= ~count)
                            {
                                if (controlFlag != 0)
                                {
                                    break;
                                }

                                break l1;
                            }

                            enter = 0;
                        }
                        else
                        {
                            pairTable[index][0] = stream.readUnsignedShort((byte) -115);
                            pairTable[index][1] = stream.readInt( -124);
                            pairTable[index][2] = stream.readInt( -93);
                            index++;
                            enter = 1;
                        }
                    }
                }

                if (~opcode == -5)
                {
                    int count = stream.readUnsignedByte((byte) -76);
                    spawnTable = new int[count][3];

                    int index = 0;
                    int enter;

                    if (controlFlag != 0)
                    {
                        enter = 0;
                    }
                    else
                    {
                        enter = 1;
                    }

                    while (true)
                    {
                        if (enter != 0)
                        {
                            if (~count >= ~index)
                            {
                                if (controlFlag != 0)
                                {
                                    break;
                                }

                                break l1;
                            }

                            enter = 0;
                        }
                        else
                        {
                            spawnTable[index][0] = stream.readUnsignedShort((byte) -119);
                            spawnTable[index][1] = stream.readInt( -128);
                            spawnTable[index][2] = stream.readInt( -105);
                            index++;
                            enter = 1;
                        }
                    }
                }

                if (opcode != 5)
                {
                    if (~opcode == -7)
                    {
                        // Opcodes 6 and 7 each read one unsigned byte and discard it.
                        stream.readUnsignedByte((byte) -86);

                        if (controlFlag == 0)
                        {
                            break l1;
                        }
                    }

                    if (~opcode == -8)
                    {
                        stream.readUnsignedByte((byte) -95);

                        if (controlFlag == 0)
                        {
                            break l1;
                        }
                    }

                    // Opcode 8 carries no payload and only ends the field.
                    if (opcode == 8)
                    {
                        break l1;
                    }

                    if (~opcode != -10)
                    {
                        if (~opcode == -11)
                        {
                            int count = stream.readUnsignedByte((byte) -124);
                            weightTable = new int[count];

                            int index = 0;
                            int enter;

                            if (controlFlag != 0)
                            {
                                enter = 0;
                            }
                            else
                            {
                                enter = 1;
                            }

                            while (true)
                            {
                                if (enter != 0)
                                {
                                    if (~count >= ~index)
                                    {
                                        if (controlFlag != 0)
                                        {
                                            break;
                                        }

                                        break l1;
                                    }

                                    enter = 0;
                                }
                                else
                                {
                                    weightTable[index] = stream.readInt( -122);
                                    index++;
                                    enter = 1;
                                }
                            }
                        }

                        if (~opcode == -13)
                        {
                            // Opcode 12 discards an int; opcode 15 below discards an unsigned
                            // short.
                            stream.readInt( -112);

                            if (controlFlag == 0)
                            {
                                break l1;
                            }
                        }

                        if (~opcode != -14)
                        {
                            if (opcode != 14)
                            {
                                if (~opcode == -16)
                                {
                                    stream.readUnsignedShort((byte) -124);

                                    if (controlFlag == 0)
                                    {
                                        break l1;
                                    }
                                }

                                if (~opcode == -18)
                                {
                                    slot = stream.readUnsignedShort((byte) -113);

                                    if (controlFlag == 0)
                                    {
                                        break l1;
                                    }
                                }

                                // Label l5 lets opcode 18 skip the break l1 at the end of this
                                // block and reach the parallel-array reader placed after it.
                                l5:
                                {
                                    if (opcode != 18)
                                    {
                                        if (opcode == 19)
                                        {
                                            int count = stream.readUnsignedByte((byte) -121);
                                            timerTable = new int[count];
                                            nameTable = new String[count];
                                            sizeTable = new int[count];
                                            modeTable = new int[count];

                                            int index = 0;
                                            int enter;

                                            if (controlFlag != 0)
                                            {
                                                enter = 0;
                                            }
                                            else
                                            {
                                                enter = 1;
                                            }

                                            while (true)
                                            {
                                                if (enter != 0)
                                                {
                                                    if (~count >= ~index)
                                                    {
                                                        if (controlFlag != 0)
                                                        {
                                                            break;
                                                        }

                                                        break l1;
                                                    }

                                                    enter = 0;
                                                }
                                                else
                                                {
                                                    timerTable[index] = stream.readInt( -120);
                                                    modeTable[index] = stream.readInt( -108);
                                                    sizeTable[index] = stream.readInt( -102);
                                                    nameTable[index] = stream.readText(false);
                                                    index++;
                                                    enter = 1;
                                                }
                                            }
                                        }

                                        if (opcode == 249)
                                        {
                                            // Each of the count records is a type byte, a key from
                                            // readKey, then a string or an int value.
                                            int count = stream.readUnsignedByte((byte) -68);

                                            if (scriptCache == null)
                                            {
                                                int capacity = PingWorker.nextPowerOfTwo((byte) -127, count);
                                                scriptCache = new NodeCache(capacity);
                                            }

                                            int index = 0;
                                            int enter;

                                            if (controlFlag != 0)
                                            {
                                                enter = 0;
                                            }
                                            else
                                            {
                                                enter = 1;
                                            }

                                            while (true)
                                            {
                                                if (enter != 0)
                                                {
                                                    // After the last record, the plain break leaves the
                                                    // while and reaches break l1. With a nonzero
                                                    // controlFlag, break l5 instead runs on into the
                                                    // opcode 18 reader.
                                                    if (count <= index)
                                                    {
                                                        if (controlFlag != 0)
                                                        {
                                                            break l5;
                                                        }

                                                        break;
                                                    }

                                                    enter = 0;
                                                }
                                                else
                                                {
                                                    // A type byte of 1 marks a string value, anything else an int value.
                                                    int typed = ~stream.readUnsignedByte((byte) -63) != -2 ? 0 : 1;
                                                    int key = stream.readKey(120);
                                                    CacheNode2 entry;

                                                    l8:
                                                    {
                                                        if (typed != 0)
                                                        {
                                                            entry = new StringEntry(stream.readText(false));

                                                            // Leaving l8 keeps the string entry; otherwise
                                                            // control falls through and an int read replaces it.
                                                            if (controlFlag == 0)
                                                            {
                                                                break l8;
                                                            }
                                                        }

                                                        entry = new IntEntry(stream.readInt( -128));
                                                    }

                                                    scriptCache.put(key, -10, entry);
                                                    index++;
                                                    enter = 1;
                                                }
                                            }
                                        }

                                        // Opcodes that reach this point without a matching branch,
                                        // such as 11, 16, or anything from 20 up other than 249,
                                        // read nothing and end the field.
                                        break l1;
                                    }
                                }

                                // Opcode 18 lands here; a count byte sizes all four parallel
                                // arrays.
                                int count = stream.readUnsignedByte((byte) -101);
                                stringTable = new String[count];
                                slotTable = new int[count];
                                flagValues = new int[count];
                                varTable = new int[count];

                                int index = 0;
                                int enter;

                                if (controlFlag != 0)
                                {
                                    enter = 0;
                                }
                                else
                                {
                                    enter = 1;
                                }

                                while (true)
                                {
                                    if (enter != 0)
                                    {
                                        if (index >= count)
                                        {
                                            if (controlFlag != 0)
                                            {
                                                break;
                                            }

                                            break l1;
                                        }

                                        enter = 0;
                                    }
                                    else
                                    {
                                        varTable[index] = stream.readInt( -102);
                                        flagValues[index] = stream.readInt( -76);
                                        slotTable[index] = stream.readInt( -106);
                                        stringTable[index] = stream.readText(false);
                                        index++;
                                        enter = 1;
                                    }
                                }
                            }

                            // Opcode 14 lands here.
                            int count = stream.readUnsignedByte((byte) -109);
                            entryTable = new int[count][2];

                            int index = 0;
                            int enter;

                            if (controlFlag != 0)
                            {
                                enter = 0;
                            }
                            else
                            {
                                enter = 1;
                            }

                            while (true)
                            {
                                if (enter != 0)
                                {
                                    if (~index <= ~count)
                                    {
                                        if (controlFlag != 0)
                                        {
                                            break;
                                        }

                                        break l1;
                                    }

                                    enter = 0;
                                }
                                else
                                {
                                    entryTable[index][0] = stream.readUnsignedByte((byte) -107);
                                    entryTable[index][1] = stream.readUnsignedByte((byte) -119);
                                    index++;
                                    enter = 1;
                                }
                            }
                        }

                        // Opcode 13 lands here.
                        int count = stream.readUnsignedByte((byte) -62);
                        flagIds = new int[count];

                        int index = 0;
                        int enter;

                        if (controlFlag != 0)
                        {
                            enter = 0;
                        }
                        else
                        {
                            enter = 1;
                        }

                        while (true)
                        {
                            if (enter != 0)
                            {
                                if (count <= index)
                                {
                                    if (controlFlag != 0)
                                    {
                                        break;
                                    }

                                    break l1;
                                }

                                enter = 0;
                            }
                            else
                            {
                                flagIds[index] = stream.readUnsignedShort((byte) -124);
                                index++;
                                enter = 1;
                            }
                        }
                    }

                    // Opcode 9 reads one unsigned byte and discards it.
                    stream.readUnsignedByte((byte) -75);

                    if (controlFlag == 0)
                    {
                        break l1;
                    }
                }

                // Opcode 5 discards an unsigned short; the label read after it happens only when
                // controlFlag is nonzero.
                stream.readUnsignedShort((byte) -118);

                if (controlFlag != 0)
                {
                    label = stream.readString((byte) 75);
                }
            }
            else
            {
                label = stream.readString((byte) 75);
            }
        }

        // A nonzero mark returns before finishCount is incremented.
        if (mark != 0)
        {
            return;
        }

        finishCount++;
    }

    public SceneObjectDecoder()
    {
        slot = -1;
    }

    public static void reset(boolean full)
    {
        // cache ends null either way; the recursive call with false only repeats the assignment
        // and stops.
        cache = null;

        if (full)
        {
            reset(false);
        }
    }

    final void finishDecode(boolean deferred)
    {
        // If neither opcode 2 nor opcode 1 was read, label stays null.
        if (label == null)
        {
            label = title;
        }

        // A deferred call still applies the label default but does not count toward bindCount.
        if (deferred)
        {
            return;
        }

        bindCount++;
    }

    /**
     * Walks entities from startIndex and acts only on entries that match mapFunction. Type 0
     * entries trigger further scans keyed by their modelKey, and type 6 entries with an animation
     * advance its frames by the elapsed ticks.
     */
    final static void updateEntities(int mapFunction, ObjectDefinition[] entities, int startIndex)
    {
        int controlFlag = client.controlFlag;
        int index = startIndex;
        int enter;

        if (controlFlag != 0)
        {
            enter = 0;
        }
        else
        {
            enter = 1;
        }

        while (true)
        {
            if (enter != 0)
            {
                // ~index <= ~length is index >= length; a startIndex at or past the end does
                // nothing but count the call.
                if (~index <= ~entities.length)
                {
                    break;
                }

                enter = 0;
            }
            else
            {
                ObjectDefinition entity = entities[index];

                // Skips null entries, entries with another mapFunction value, and entries
                // client.isHidden reports.
                if (entity != null && mapFunction == entity.mapFunction && !client.isHidden(entity))
                {
                    if (entity.flags == 0)
                    {
                        // Restarting at 0 scans the whole array again, now for entries whose
                        // mapFunction equals this entry's modelKey. childDefs are scanned from the
                        // caller's startIndex instead.
                        updateEntities(entity.modelKey, entities, 0);

                        if (entity.childDefs != null)
                        {
                            updateEntities(entity.modelKey, entity.childDefs, startIndex);
                        }

                        // A Helper cached under the same modelKey in MidiSynth.voiceCache triggers
                        // InterfaceLoader.load with its linkedId.
                        Helper helper = (Helper)MidiSynth.voiceCache.findByKey(92, entity.modelKey);

                        if (helper != null)
                        {
                            InterfaceLoader.load(true, helper.linkedId);
                        }
                    }

                    // ~type == -7 selects type 6. A wallTexture (the animation, script op 1110) of -1 means none.
                    if (~entity.flags == -7 && entity.wallTexture != -1)
                    {
                        TileDefinition def = ClientGlobals.musicPlayer.getSequence(entity.wallTexture, (byte)102);

                        if (def != null)
                        {
                            // sceneCategory accumulates the ticks not yet spent on the current
                            // frame.
                            entity.sceneCategory += FrameTimer.elapsedTicks;

                            int enter2;

                            if (controlFlag != 0)
                            {
                                enter2 = 0;
                            }
                            else
                            {
                                enter2 = 1;
                            }

                            // Advance frames while the accumulated time exceeds the current frame's delay.
                            while (true)
                            {
                                if (enter2 != 0)
                                {
                                    // With frame delays of 5 and an accumulator of 3 + 8 = 11, two
                                    // frames are consumed (11 to 6, then 6 to 1), and the loop
                                    // stops once 1 no longer exceeds 5.
                                    if (entity.sceneCategory <= def.tileKinds[entity.ambientBase])
                                    {
                                        break;
                                    }

                                    enter2 = 0;
                                }
                                else
                                {
                                    entity.sceneCategory -= def.tileKinds[entity.ambientBase];
                                    entity.ambientBase++;

                                    // Past the last frame, the index steps back by shadowMode.
                                    // With 4 frames and shadowMode 2, index 4 becomes 2. If the
                                    // result falls outside 0..length-1, as 4 - 5 = -1 does, it
                                    // resets to 0.
                                    if (~def.tileSprites.length >= ~entity.ambientBase)
                                    {
                                        entity.ambientBase -= def.shadowMode;

                                        if (entity.ambientBase < 0 || def.tileSprites.length <= entity.ambientBase)
                                        {
                                            entity.ambientBase = 0;
                                        }
                                    }

                                    // blockType holds the following frame under the same wrap
                                    // rule; -1 marks no valid following frame, where ambientBase
                                    // would use 0.
                                    entity.blockType = entity.ambientBase - -1;

                                    if (~entity.blockType <= ~def.tileSprites.length)
                                    {
                                        entity.blockType -= def.shadowMode;

                                        if (entity.blockType < 0 || def.tileSprites.length <= entity.blockType)
                                        {
                                            entity.blockType = -1;
                                        }
                                    }

                                    // Refresh runs once for every frame advanced, not once per
                                    // call.
                                    WidgetUtil.refresh(entity, startIndex);
                                    enter2 = 1;
                                }
                            }
                        }
                    }
                }

                index++;
                enter = 1;
            }
        }

        updateCount++;
    }

    /**
     * Stores plane, code, tileY, slice and tileX in shared statics. When plane is 100 or more, it
     * also derives a pitch and yaw toward the centre of that tile and sets roll to 0;
     * FrameTransform.iterationCount becomes 2 in every case.
     */
    static final void setCameraFocus(int plane, int tileX, int tileY, int code, int slice, int bias)
    {
        CallStats.callCountI = plane;
        CodeState.lastCode = code;
        SizeInfo.sizeI = tileY;
        SliceInfo.sliceCount = slice;
        initCount++;
        CameraDefaults.defaultValue = tileX;

        // ~callCountI <= -101 is plane >= 100; smaller values only store the inputs.
        if (~CallStats.callCountI <= -101)
        {
            // Centre of the focus tile in world units.
            int worldX = CameraDefaults.defaultValue * 512 - -256;
            int worldY = SizeInfo.sizeI * 512 + 256;
            // The tile height at the focus point is lowered by slice.
            int height = MapUtil.getTileHeight(worldX, -1, WorldState.plane, worldY) - SliceInfo.sliceCount;
            // The offsets are measured from the positions held in ModelHeader.loadCount,
            // AppearanceSpec.counterO and TileRenderer2.resetValue.
            int dx = worldX - ModelHeader.loadCount;
            int dz = height - AppearanceSpec.counterO;
            int dy = worldY - TileRenderer2.resetValue;
            // 2607.59… is 16384 / (2π), which turns radians into the 0..16383 units kept by the
            // 0x3fff mask. For example, dz 512 over a horizontal distance of 512 gives π/4, i.e.
            // 2048. The square root is truncated to an int first.
            NullInputStream.mode = (int)(Math.atan2(dz, (int)Math.sqrt(dx * dx + dy * dy)) * 2607.5945876176133) &
                    0x3fff;
            // The negated angle wraps through the mask, so π/2 gives -4096 & 0x3fff = 12288.
            CameraYaw.value = (int)(Math.atan2(dx, dy) * -2607.5945876176133) & 0x3fff;
            Output.roll = 0;

            // ~mode > -1025 is mode < 1024 and ~mode < -3073 is mode > 3072, so pitch ends within
            // 1024..3072. A level target (0) rises to 1024, while a negative angle wraps high,
            // e.g. -2048 to 14336, and so clamps to 3072.
            if (~NullInputStream.mode > -1025)
            {
                NullInputStream.mode = 1024;
            }

            if (~NullInputStream.mode < -3073)
            {
                NullInputStream.mode = 3072;
            }
        }

        FrameTransform.iterationCount = 2;
        int check = -22 / ((bias - 76) / 35);
    }

    static final void redirectPage(String name, String path, int code)
    {
        RedirectState.stage = 1;

        // Only code 6673 keeps the shared cache.
        if (code != 6673)
        {
            cache = null;
        }

        MenuEntry.selectedIndex = -1;
        resetCount++;
        // Navigator.navigate receives path before name, the reverse of this method's parameter
        // order.
        Navigator.navigate(-1, path, name, false);
    }

    static
    {
        pairIndex = 0;
        // The shared cache exists from class load until reset or redirectPage clears it.
        cache = new NodeCache(512);
    }
}
