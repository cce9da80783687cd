/**
 * Parses a zero-terminated opcode block from a ByteStream into symbol and step. writeOutput
 * separately appends a short, byte, short record to Output.stream and keeps the index and timeout
 * it wrote.
 */
final class ImageDecoder {
    int step;
    char symbol;
    static int mode;
	static byte[] table;
	static int pending;
	static int hits;

    static int version;

    /**
     * Opcode 1 reads one byte and stores its CharTable decoding, and opcode 2 clears step; other
     * opcodes read nothing. With guard 125 the second decodeChar argument is 125 ^ 0xffffff22 =
     * -161.
     */
    private final void handleOp(int op, ByteStream stream, byte guard) {
        if(guard != 125) {
            ImageDecoder.mode = -8;
        }

        version++;
        if(op == 1) {
            this.symbol = CharTable.decodeChar(stream.readByte(false), guard ^ 0xffffff22);
        } else if(op == 2) {
            this.step = 0;
        }
    }

    public static void resetTable(boolean recurse) {
        ImageDecoder.table = null;
        if(recurse) {
            ImageDecoder.resetTable(true);
        }

    }

    static final void writeOutput(int index, int flag, byte guard, int timeout) {
        if(flag == 0) {
            Counters2.messageCount++;
            ItemSlotRenderer.showMessage((byte) 118, Settings.defaultMessage);
        }

        ImageDecoder.pending++;
        if(flag == 1) {
            ItemSlotRenderer.showMessage((byte) 118, TriangleRasterizer2.alternateMessage);
            Map.altCount++;
        }

        if(guard != 88) {
            ImageDecoder.resetTable(false);
        }

        // The three values go out in order: timeout plus ModelDecoder.releaseCount, 1 or 0 for key
        // 82 being down, then index plus WorldOrigin.baseX.
        Output.stream.writeShort(timeout + ModelDecoder.releaseCount, 1502242504);
        Output.stream.writeByte((byte) 48, Keyboard.instance.isKeyDown(82, -125)?1:0);
        Output.stream.writeShort(index - -WorldOrigin.baseX, 1502242504);
        // Stored raw, without the offsets added in the written values.
        NodeCache.noIndex = index;
        AlphaMaskBuilder.timeout = timeout;
        Clip.active = false;
        ViewportBase.resetAndNotify(guard + 30699);
    }

    final void readOps(ByteStream stream, boolean valid) {
        int inactive = client.controlFlag;
        if(!valid) {
        	// Opcode 108 matches neither branch, so the null stream is never read, and guard 23
        	// sets mode to -8.
        	handleOp(108, (ByteStream)null, (byte)23);
        }

        ImageDecoder.hits++;
        while(true) {
            // A zero opcode ends the block.
            int op = stream.readUnsignedByte((byte) -85);
            if(op == 0) {
                return;
            }

            handleOp(op, stream, (byte) 125);

            if (inactive != 0)
                break;
        }
    }

    public ImageDecoder() {
        this.step = 1;
    }

    static {
        ImageDecoder.table = new byte[]{(byte)0, (byte)0, (byte)2, (byte)0, (byte)0, (byte)2, (byte)1, (byte)1, (byte)0};
        ImageDecoder.mode = 0;
}
}
