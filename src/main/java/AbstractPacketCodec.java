/**
 * Holds abstract byte-reading operations for subclasses, plus static helpers: readVarLength
 * decodes a tagged length from a PacketBuffer, fillArray writes one value over part of an int
 * array, and clearTable drops symbolTable. The helpers share only static counters and mode, which
 * the static block sets to -1 and fillArray with reset true sets to -62.
 */
abstract class AbstractPacketCodec {

    abstract void decodeInto(byte[] data, int offset);

    static final int readVarLength(PacketBuffer buffer, int guard) {
        int debugFlag = client.debugMode;
        counter++;
        // Any guard other than 7 drops symbolTable before reading.
        if (guard != 7) {
            clearTable((byte) 69);
        }
        // The 2-bit tag picks the width when client.debugMode is 0: tag 0 returns 0, and tags 1, 2
        // and 3 read 5, 8 and 11 bits; ~x == -1 tests x == 0 and ~x != -2 tests x != 1.
        int type = buffer.getBits(0, 2);
        int length;
        if (~type == -1) {
            length = 0;
            if (debugFlag == 0)
                return length;
        }
        if (~type != -2) {
            if (type == 2) {
                length = buffer.getBits(0, 8);
                if (debugFlag == 0)
                    return length;
            }
            length = buffer.getBits(0, 11);
            if (debugFlag == 0)
                return length;
        }
        length = buffer.getBits(0, 5);
        return length;
    }

    abstract byte[] readBytes(int index, int offset, int length);

    abstract byte[] readBlock(int index);

    /**
     * Nulls symbolTable for any arg0.
     */
    public static void clearTable(byte arg0) {
        if (arg0 != 56)
            symbolTable = null;
        symbolTable = null;
    }

    static final void fillArray(int end, int index, boolean reset, int value,
            int[] array) {
        // Fills index through end - 1: for index 0 and end 10, the unrolled loop writes 0-7 and
        // the tail writes 8 and 9; end <= index writes nothing.
        index--;
        fillCalls++;
        if (reset)
            mode = -62;
        end--;
        int unrollEnd = -7 + end;
        while (index < unrollEnd) {
            index++;
            array[index] = value;
            index++;
            array[index] = value;
            index++;
            array[index] = value;
            index++;
            array[index] = value;
            index++;
            array[index] = value;
            index++;
            array[index] = value;
            index++;
            array[index] = value;
            index++;
            array[index] = value;
        }
        while (index < end) {
            index++;
            array[index] = value;
        }
    }

    static int fillCalls;
    static int counter;
    static int mode;
    static int[][] symbolTable = new int[][] { { 2, 4 }, { 2, 4 },
            { 5, 2, 4 }, { 4, 5, 2 }, { 2, 4, 5 }, { 5, 2, 4 },
            { 1, 6, 2, 5 }, { 1, 6, 7, 1 }, { 6, 7, 1, 1 },
            { 0, 8, 9, 8, 9, 4 }, { 8, 9, 4, 0, 8, 9 },
            { 2, 10, 0, 10, 11, 11 }, { 2, 4 }, { 1, 6, 7, 1 },
            { 1, 6, 7, 1 } };

    static {
        mode = -1;
    }

}
