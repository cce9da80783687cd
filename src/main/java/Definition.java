/**
 * Decodes a definition from a ByteStream as opcode-tagged fields. readFields pulls opcode bytes
 * until a 0 and hands each to readField. There, opcode 1 sets flagValue from an unsigned short, 2
 * reads a count byte and then that many unsigned shorts into values, and 3 sets fieldIndex from a
 * byte; any other opcode is only counted. insertAfter is a separate static list helper, and the
 * static ints count calls.
 */
final class Definition {
    int[] values;
    int flagValue = -1;
    static int spareCount = 0;
    int fieldIndex;
    static int linkCount;
    static int pendingValue;
    static int decodeCount;
    static int callCount;

    /**
     * Does nothing unless marker is -4; past that check, every opcode, known or not, bumps
     * callCount before returning.
     */
    private final void readField(int marker, ByteStream stream, int opcode) {
        boolean test = client.controlFlag != 0;
        if (marker != -4) {
            return;
        }
        if (opcode != 1) {
            if (opcode != 2) {
                if (opcode != 3) {
                    ++callCount;
                    return;
                }
                this.fieldIndex = stream.readUnsignedByte((byte)-95);
                if (!test) {
                    ++callCount;
                    return;
                }
            }
            this.values = new int[stream.readUnsignedByte((byte)-90)];
            // with the client's control flag set, the first bound check is skipped
            boolean skipCheck = test;
            for (int i = 0; skipCheck || i < this.values.length; i++) {
                skipCheck = false;
                this.values[i] = stream.readUnsignedShort((byte)-124);
            }
            if (!test) {
                ++callCount;
                return;
            }
        }
        this.flagValue = stream.readUnsignedShort((byte)-126);
        ++callCount;
    }

    /**
     * Tracing the links, node ends up directly before after, between after.prev and after; a node
     * that already has a prev is unlinked first, so it never sits in two lists at once.
     */
    static final void insertAfter(CacheNode2 node, CacheNode2 after, int mode) {
        ++linkCount;
        if (node.prev != null) {
            node.unlink(30604);
        }
        node.next = after;
        node.prev = after.prev;
        node.prev.next = node;
        if (mode != -1) {
            Definition.insertAfter(null, null, 120);
        }
        node.next.prev = node;
    }

    final void readFields(ByteStream stream, int limit) {
        boolean test = client.controlFlag != 0;
        ++decodeCount;
        do {
            int opcode;
            if ((opcode = stream.readUnsignedByte((byte)-107)) == 0) break;
            this.readField(-4, stream, opcode);
        } while (!test);
        // Any limit of -6 or more discards the values array that was just decoded.
        if (limit >= -6) {
            this.values = null;
        }
    }

    public Definition() {
        this.fieldIndex = -1;
    }

    static {
        pendingValue = 0;
        linkCount = 0;
        decodeCount = 0;
        callCount = 0;
    }
}
