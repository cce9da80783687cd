/**
 * Shared state for a queue whose subclasses implement the abstract enqueue, flush, clear and mark
 * operations. It holds a 5000-slot opcode array, a 5000-slot payload array, read and write
 * positions, and volatile state and flush counters, all zeroed by the constructor.
 */
abstract class StreamBuffer {
    Object[] payloads = new Object[5000];

    volatile int flushCount;

    byte[] opcodes;

    static int opCount;

    static int sentinel = 0xFFFFFFFF;

    int readPos;

    static TypeFactory factory = new TypeFactory(5, 4);

    volatile int state;

    int writePos;

    abstract void enqueueByte(boolean flag, int key);

    abstract void flushQueue(boolean enabled);

    abstract void enqueueEntryAlt(int key, ChainNode node);

    abstract void enqueueEntry(ChainNode node, int key);

    abstract void prependEntry(ChainNode node, int key);

    // divides with rounding toward negative infinity for negative values
    static final int scaleIndex(int divisor, byte check, int value) {
        if (check != 102) {
         return 41;
        }

        opCount++;
        // Java takes an int shift distance mod 32, so this shifts by 31 and negativeBias is -1 for
        // negative values and 0 otherwise. For example, -5 / 4 gives (-4) / 4 - 1 = -2.
        int negativeBias = -(value >>> 1576299423);
        return (-negativeBias + value) / divisor + negativeBias;
    }

    abstract void clearBuffer(int mode);

    abstract void enqueueCallback(TileGrid2 grid, int key, boolean flag, int value);

    abstract void markPending(boolean flag, int key);

    public static void clearStatics(byte check) {
        factory = null;

        if (check >= -59)
        {
            scaleIndex(110, (byte) -97, 109);
        }

    }

    public StreamBuffer() {
        opcodes = new byte[5000];
        readPos = 0;
        writePos = 0;
        state = 0;
        flushCount = 0;
    }
}
