/*
 * Wraps a GL buffer created with target 34962 and keeps a base index, set at construction and on
 * each write, that getBase returns. Static helpers sit beside it. readHeader pulls a HeaderData
 * record from a ByteStream, and decodeBase64 turns text into bytes in groups of four characters.
 * mixAddPlain adds byte grids, and getSwizzle picks from two four-entry tables. validateName
 * checks a name against channel, ignore and own names before writing it to the output stream, and
 * several helpers set or clear the volatile dirty flag depending on their check arguments.
 */
import jaclib.memory.Buffer;

final class VertexBuffer extends GlBuffer implements BufferObject
{
    static int writeCount = 0;
    static volatile boolean dirty = true;
    static int baseCalls = 0;
    static int sizeCalls = 0;
    static int setCount = 0;
    static int getSizeCount = 0;
    private int baseIndex;
    static int createCount = 0;
    static int sliceCount = 0;
    static int mixCount = 0;
    static int nameChecks = 0;
    static int decodeCount = 0;
    static int headerCount = 0;

    static final void spawnVertex(int offset, int slot, int group)
    {
    	createCount++;
        ClipBoundsY bounds = EffectFactory.create(1248116640, group, slot);
        bounds.setup(slot + 12141);
        bounds.intValue = offset;
    }

    final void release(boolean keep)
    {
        setCount++;

        if (!keep)
        {
            // Only a false keep hands the buffer back to the context; true only counts the call.
            context.releaseBuffer((byte) 126, this);
        }
    }

    public final void write(int length, byte[] data, int base, byte check)
    {
    	// Any check of -85 or above marks the shared dirty flag before the upload.
    	if (-85 <= check)
        {
            dirty = true;
        }

        writeCount++;
        this.upload(length, true, data);
        // base is stored after the upload, so getBase reports it for the data just written.
        this.baseIndex = base;
    }

    VertexBuffer(RenderContext context, int base, Buffer buffer, int length, boolean dynamic)
    {
        super(context, 34962, buffer, length, dynamic);
        this.baseIndex = base;
    }

    public final int getCount(int check)
    {
        sizeCalls++;

        // validateName returns at once for a null name. For check >= -89 this only bumps
        // nameChecks before the inherited size is returned.
        if (check >= -89)
        {
            validateName(61, false, (String)null);
        }

        return this.size;
    }

    public final long getOffset(byte check)
    {
        getSizeCount++;

        // Checks of -72 and above give -123; lower checks give an offset of 0.
        if (-72 <= check)
        {
            return -123L;
        }
        else
        {
            return 0L;
        }
    }

    public final int getBase(int check)
    {
        if (check != -18831)
        {
            this.write(-11, (byte[])null, 104, (byte) 65);
        }

        baseCalls++;
        return this.baseIndex;
    }

    VertexBuffer(RenderContext context, int base, byte[] data, int length, boolean dynamic)
    {
        super(context, 34962, data, length, dynamic);
        this.baseIndex = base;
    }

    static final HeaderData readHeader(ByteStream stream, int check)
    {
    	if (3069 != check)
        {
            dirty = false;
        }

        headerCount++;
        // With check 3069, check ^ 0xbff is 2 and check - 2947 is 122. The stream is read in
        // order: four readSized(2) calls, then two words, then a flag.
        return new HeaderData(stream.readSized(check ^ 0xbff), stream.readSized(2), stream.readSized(2), stream.readSized(2), stream.readWord(check - 2947), stream.readWord(117), stream.readFlag((byte) -109));
    }

    // Decodes groups of four characters into up to three bytes; returns the number of bytes written.
    static final int decodeBase64(byte[] out, boolean check, int offset, String text)
    {
    	decodeCount++;
        int start = offset;
        int length = text.length();

        if (check)
        {
            mixAddPlain((byte[])null, 19, -87, -113, -57, -50, (byte[])null, -95, -105);
        }

        int pos = 0;

        // ~length < ~pos means pos < length. Positions past the end of the text decode as -1.
        while (~length < ~pos)
        {
        	int first = ActorLink.decodeChar(-1, text.charAt(pos));
            int second;

            if (~length >= ~(pos + 1))
            {
                second = -1;
            }
            else
            {
                second = ActorLink.decodeChar(-1, text.charAt(pos + 1));
            }

            int third;

            if (2 + pos >= length)
            {
                third = -1;
            }
            else
            {
                third = ActorLink.decodeChar(-1, text.charAt(2 + pos));
            }

            int fourth;

            if (length <= 3 + pos)
            {
                fourth = -1;
            }
            else
            {
                fourth = ActorLink.decodeChar(-1, text.charAt(pos + 3));
            }

            // Each shift count reduces to its low five bits. The first byte uses first shifted
            // left 2 and second shifted right 4. The second uses second shifted left 4 masked by
            // 240, with third shifted right 2. The third uses third's low two bits shifted left 6,
            // with fourth.
            out[offset++] = (byte)TileSlot2.combine(second >>> -271655228, first << -1069389438);

            // ~x != 0 means x != -1. A missing or undecodable third character ends decoding after
            // one byte, and a missing fourth ends it after two. Three decodable characters write
            // two bytes; eight write six.
            if (~third != 0)
            {
                out[offset++] = (byte)TileSlot2.combine(ViewportUpdater.bitAnd(240, second << -598033852), third >>> -119848190);

                if (~fourth != 0)
                {
                    out[offset++] = (byte)TileSlot2.combine(fourth, ViewportUpdater.bitAnd(3, third) << -1374444538);
                    pos += 4;
                    continue;
                }
            }

            break;
        }

        // The result counts bytes written from the starting offset, not characters read.
        return offset - start;
    }

    // Adds rows of src into dst, four bytes at a time and then the remainder.
    static final void mixAddPlain(byte[] src, int srcStep, int srcPos, int dstPos, int width, int height, byte[] dst, int check, int dstStep)
    {
    	mixCount++;

        // The shift count reduces to 2, so blocks is minus width / 4 and the leftover is width &
        // 3. For width 6 that is one group of four and two single bytes.
        int blocks = -(width >> 549628482);
        width = -(width & 3);

        for (int row = -height; row < 0; ++row)
        {
            for (int block = blocks; block < 0; ++block)
            {
                dst[dstPos++] += src[srcPos++];
                dst[dstPos++] += src[srcPos++];
                dst[dstPos++] += src[srcPos++];
                dst[dstPos++] += src[srcPos++];
            }

            for (int rest = width; rest < 0; ++rest)
            {
                dst[dstPos++] += src[srcPos++];
            }

            dstPos += dstStep;
            srcPos += srcStep;
        }

        // Checks below 48 clear the shared dirty flag.
        if (check < 48)
        {
            dirty = false;
        }
    }

    static final int getSwizzle(int mode, byte check, int index)
    {
        if (check != 56)
        {
        	readHeader(null, 1);
        }

        sliceCount++;

        // index & 3 keeps the lookup within the first four entries of either table. Modes 1 and 3
        // read ClipRegion.offsets; every other mode reads BufferPool.sizes.
        if (mode == 1 || mode == 3)
        {
            return ClipRegion.offsets[index & 3];
        }
        else
        {
            return BufferPool.sizes[index & 3];
        }
    }

    static final void validateName(int mode, boolean flag, String name)
    {
    	nameChecks++;

        // A null name ends the call with no message and nothing written.
        if (name == null)
        {
            return;
        }

        // ~count <= -101 means count >= 100, which reports a full list and stops.
        if (~ChannelList.count <= -101)
        {
            UiUtil.sendChatMessage(4, 19074, ComponentFactory.listFullText.getText(DialogManager.dialogId, (byte) 126));
            return;
        }

        String filtered = TextureSprite.trimAndFilter(name, 1);

        if (filtered == null)
        {
            return;
        }

        // Any mode other than 4 stops after filtering, so only mode 4 reaches the duplicate checks
        // and the write.
        if (mode != 4)
        {
            return;
        }

        // Compares the filtered name with each of the first ChannelList.count labels and their
        // notes. A match reports the name as already listed.
        for (int i = 0; ~ChannelList.count < ~i; ++i)
        {
            String other = TextureSprite.trimAndFilter(ScaleFilter.labels[i], 1);

            if (other != null && other.equals(filtered))
            {
                UiUtil.sendChatMessage(4, 19074, name + ComponentFactory.alreadyListedText.getText(DialogManager.dialogId, (byte) 126));
                return;
            }

            if (InputFlags.notes[i] != null)
            {
                other = TextureSprite.trimAndFilter(InputFlags.notes[i], 1);

                if (other != null && other.equals(filtered))
                {
                    UiUtil.sendChatMessage(4, 19074, name + ComponentFactory.alreadyListedText.getText(DialogManager.dialogId, (byte) 127));
                    return;
                }
            }
        }

        // Then checks the first TileDrawer.resetTimer entries of both ignore name arrays. A match
        // is reported with the prefix and suffix texts.
        for (int i = 0; ~TileDrawer.resetTimer < ~i; ++i)
        {
            String other = TextureSprite.trimAndFilter(DisplayNames.primary[i], 1);

            if (other != null && other.equals(filtered))
            {
                UiUtil.sendChatMessage(4, 19074, ComponentFactory.ignoredPrefixText.getText(DialogManager.dialogId, (byte) 126) + name + ComponentFactory.ignoredSuffixText.getText(DialogManager.dialogId, (byte) 126));
                return;
            }

            if (LookupTables.names[i] != null)
            {
                other = TextureSprite.trimAndFilter(LookupTables.names[i], 1);

                if (other != null && other.equals(filtered))
                {
                    UiUtil.sendChatMessage(4, 19074, ComponentFactory.ignoredPrefixText.getText(DialogManager.dialogId, (byte) 125) + name + ComponentFactory.ignoredSuffixText.getText(DialogManager.dialogId, (byte) 127));
                    return;
                }
            }
        }

        // A match with the own name stops with its own message.
        if (TextureSprite.trimAndFilter(MipmapGenerator.lastTexture.nameText, 1).equals(filtered))
        {
            UiUtil.sendChatMessage(4, 19074, ComponentFactory.selfNameText.getText(DialogManager.dialogId, (byte) 125));
            return;
        }

        // Only a name that passed every check gets here. The counter rises, then the stream gets
        // the measured length plus one, the name, and 1 or 0 for flag.
        ++FrameSet.sentCount;
        ItemSlotRenderer.showMessage((byte) 118, TextureBuilder.sharedState);
        Output.stream.writeInt((byte) -82, ResourceLoader2.measureString(1, name) + 1);
        Output.stream.writeString(name, -18);
        Output.stream.writeInt((byte) -82, !flag ? 0 : 1);
    }
}
