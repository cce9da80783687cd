/**
 * Keeps a ring queue of 5000 scene actions in the inherited opcodes and payloads arrays. The
 * enqueue methods write an opcode and a payload at writePos and advance it with wraparound,
 * prependEntry steps readPos back so its entry runs next, and flushQueue calls processEntry until
 * readPos catches up with writePos. processEntry dispatches on the opcode: 20 binds a ChainNode's
 * slots and chain, 21 goes to TileGrid2.updateTile with pendingCache, 30 to 33 and 40 to 43 go to
 * TileGrid2.applyLayer, and 22 to 24 call AbstractWidget2.context. The static fields are counters
 * and caches shared by every instance.
 */
final class ActionQueue extends StreamBuffer {
    private DefinitionStore pendingCache = new DefinitionStore();
    static TypeFactory sentinel;
    /** The actions waiting for ArchiveLoader.updateFocus, oldest first. */
    static ActorUpdater pending = new ActorUpdater();
    private int opcode;
    static String[] names = new String[100];
    static int flushCount;
    static int enqueueCount;
    static int byteCount;
    static int processCount;
    static int state;
    static int[] intCache = new int[1000];
    static int boolCount;
    static int drainCount;
    static int writeCount;
    static int prependCount;
    static int entryCount;
    static int clearCount;
    final void enqueueCallback(TileGrid2 tile, int guard, boolean alternate, int layer) {
        // Plain actions are stored as 30 + layer and alternate ones as 40 + layer, so layer 2
        // alternate becomes 42; processEntry applies the flag grid for the 30 range and the
        // visibility array for the 40 range.
        opcodes[writePos] = (byte) (alternate ? 40 + layer : 30 + layer);
        writeCount++;
        payloads[writePos] = tile;
        writePos++;
        if (guard != -1) {
            clearBuffer(49);
        }
        // the queue is a ring of 5000 entries
        if (~writePos <= -5001) {
            writePos = 0;
        }
    }
    static final void flushPacket(ByteStream stream, int length, int guard) {
        flushCount++;
        // Only a guard of -1 reaches the write; any other value returns right after the call is
        // counted.
        if (guard != -1) {
            return;
        }
        // Without an open data file the packet is dropped without any error.
        if (ConnectionState.dataFile != null) {
            try {
                ConnectionState.dataFile.seek((byte) -100, 0L);
                ConnectionState.dataFile.write(length, 24, stream.data, guard ^ 0xffffff82);
            } catch (Exception exception) {
                // send failures are ignored
            }
        }
    }
    public static void reset(byte guard) {
        if (guard != -46) {
            flushPacket(null, 44, -43);
        }
        // After this, names, intCache and sentinel stay null until something assigns them again.
        names = null;
        intCache = null;
        sentinel = null;
    }
    final void clearBuffer(int guard) {
        if (guard != -30473) {
            intCache = null;
        }
        clearCount++;
    }
    final void prependEntry(ChainNode node, int guard) {
        if (guard != 5000) {
            clearBuffer(124);
        }
        // Stepping readPos back, with 0 wrapping to 4999, puts this opcode 21 entry ahead of
        // everything already queued, so flushQueue processes it next.
        readPos--;
        prependCount++;
        if (~readPos > -1) {
            readPos = 4999;
        }
        opcodes[readPos] = 21;
        payloads[readPos] = node;
    }
    private final void processEntry(int guard) {
        int flag = client.controlFlag;
        processCount++;
        // The slot index is taken before readPos advances, so the wraparound below cannot change
        // which entry is read.
        int index = readPos;
        if (guard != -21) {
            intCache = null;
        }
        readPos++;
        if (readPos >= 5000) {
            readPos = 0;
        }
        opcode = opcodes[index];
        Object object = payloads[index];
        // Clearing the slot drops the queue's reference to the payload once it has been read,
        // instead of holding it until the slot is overwritten.
        payloads[index] = null;
        // The test on ~opcode is true for every opcode except 21; opcode 20 binds each non-null
        // slot of the node to AbstractWidget2.context and then each entity along chainHead.
        if (~opcode != -22) {
            if (~opcode == -21) {
                ChainNode chainnode = (ChainNode) object;
                if (chainnode.slot != null) {
                    chainnode.slot.bindNode((byte) 104, AbstractWidget2.context);
                }
                if (chainnode.altSlot != null) {
                    chainnode.altSlot.bindNode((byte) 99, AbstractWidget2.context);
                }
                if (chainnode.altBody != null) {
                    chainnode.altBody.bindNode((byte) 109, AbstractWidget2.context);
                }
                if (chainnode.bodyRef != null) {
                    chainnode.bodyRef.bindNode((byte) 95, AbstractWidget2.context);
                }
                if (chainnode.extraRef != null) {
                    chainnode.extraRef.bindNode((byte) 122, AbstractWidget2.context);
                }
                LinkedNode linkednode = chainnode.chainHead;
                // with the control flag set, the first node is handled before any null check
                boolean skipCheck = flag != 0;
                while (skipCheck || linkednode != null) {
                    skipCheck = false;
                    linkednode.entity.bindNode((byte) 121, AbstractWidget2.context);
                    linkednode = linkednode.next;
                }
            } else if (~opcode <= -31 && opcode <= 33) {
                ((TileGrid2) object).applyLayer(FlagCheckD.cameraTileX, InitCounter.initCount, ModelBuilder2.sceneFlag
                        , MapSceneLoader.flagGrid, ~(-30 + opcode) == -1);
            } else if (~opcode <= -41 && opcode <= 43) {
                ((TileGrid2) object).applyLayer(FlagCheckD.cameraTileX, InitCounter.initCount, ModelBuilder2.sceneFlag
                        , BorderPanel.visibility, opcode - 40 == 0);
            } else if (opcode == 22) {
                // Opcodes 22, 23 and 24 carry no payload and are queued through enqueueByte.
                AbstractWidget2.context.setup(-1, 1583160, 40, 127);
            } else if (opcode == 23) {
                AbstractWidget2.context.refresh();
            } else if (~opcode == -25) {
                AbstractWidget2.context.bind(0, null);
            }
        } else {
            // Opcode 21 entries come from enqueueEntryAlt or prependEntry.
            TileGrid2.updateTile(pendingCache, (ChainNode) object);
        }
    }
    final void enqueueEntry(ChainNode node, int guard) {
        // Opcode 20 makes processEntry bind this node's slots and its chainHead entities.
        opcodes[writePos] = 20;
        entryCount++;
        payloads[writePos] = node;
        writePos++;
        if (guard != 19048) {
            sentinel = null;
        }
        if (writePos >= 5000) {
            writePos = 0;
        }
    }
    final void markPending(boolean reset, int guard) {
        boolCount++;
        // state is set only here, to -31, and only when reset is true; with false just the counter
        // changes.
        if (reset) {
            state = -31;
        }
    }
    final void flushQueue(boolean guard) {
        int flag = client.controlFlag;
        if (!guard) {
            enqueueEntry(null, -73);
        }
        drainCount++;
        // with the control flag set, one entry is processed before the first emptiness check
        boolean skipCheck = flag != 0;
        // Comparing ~readPos with ~writePos is the same test as readPos != writePos, so the loop
        // runs until the read position meets the write position.
        while (skipCheck || ~readPos != ~writePos) {
            skipCheck = false;
            processEntry(-21);
        }
    }
    static {
        // sentinel starts as a TypeFactory with id 47.
        sentinel = new TypeFactory(47, -1);
        state = 0;
    }
    final void enqueueByte(boolean clear, int value) {
        byteCount++;
        // Only the opcode is written, and the payload slot at writePos keeps whatever it held.
        opcodes[writePos] = (byte) value;
        if (clear) {
            intCache = null;
        }
        writePos++;
        if (writePos >= 5000) {
            writePos = 0;
        }
    }
    public ActionQueue() {
        opcode = 0;
    }
    final void enqueueEntryAlt(int guard, ChainNode node) {
        opcodes[writePos] = 21;
        if (guard <= 89) {
            state = 102;
        }
        enqueueCount++;
        payloads[writePos] = node;
        writePos++;
        if (writePos >= 5000) {
            writePos = 0;
        }
    }
}
