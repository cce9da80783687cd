import java.util.Calendar;

final class ScriptInterpreter {
    static int baseIndex = 0;
    private static int[] intArgs;
    private static Widget activeComponent;
    private static ScriptFrame[] callStack;
    private static Widget currentWidget;
    private static int[][] arrayStorage = new int[5][5000];
    static int gameState = 0;
    static int pendingCount = 0;
    static int argIndex = 0;
    static int clanMessageCount = 0;
    private static int[] arrayLengths = new int[5];
    static int counterL = 0;
    private static int callDepth = 0;
    private static int[] intStack = new int[1000];
    static int counterO = 0;
    private static Calendar calendar;
    private static ComponentCache componentCache;
    static int clickX = 0;
    static int clickY = 0;
    private static String[] stringStack = new String[1000];
    private static int stringStackPointer = 0;
    static int chatCount = 0;
    private static int intStackPointer = 0;
    static int chatPacketCount = 0;
    private static String[] labels;
    static ObjectCache cacheLoader;
    private static String[] monthNames;
    private static int[] mouseState;
    private static int depth;

    static final void dispatchGroupListeners(int groupId) {
        // A group of -1 means there is nothing to dispatch.
        if (groupId == -1) {
            return;
        }
        if (!InterfaceLoader.isVisible(groupId, 0)) {
            return;
        }
        Widget[] defs = InterfaceStore.modelData[groupId];
        for (int i = 0; i < defs.length; i++) {
            Widget def = defs[i];
            // Only widgets with a model array get an event. Each one gets its own event, so
            // nothing is shared between widgets.
            if (def.models != null) {
                ScriptEvent event = new ScriptEvent();
                event.definition = def;
                event.modelArray = def.models;
                loadScriptArgs(event, 2000000);
            }
        }
    }

    /**
     * Nothing here reallocates these fields, and the static block runs only once per class load.
     * After this call, the interpreter's arrays stay null.
     */
    public static void releaseState() {
        intArgs = null;
        labels = null;
        arrayLengths = null;
        arrayStorage = null;
        intStack = null;
        stringStack = null;
        callStack = null;
        currentWidget = null;
        activeComponent = null;
        componentCache = null;
        calendar = null;
        monthNames = null;
        mouseState = null;
        cacheLoader = null;
    }

    static {
        callDepth = 0;
        intStackPointer = 0;
        stringStackPointer = 0;
        // The size of this array is the nesting limit that opcode 40 enforces.
        callStack = new ScriptFrame[50];
        calendar = Calendar.getInstance();
        monthNames = new String[] {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        mouseState = new int[3];
        cacheLoader = new ObjectCache(4);
        depth = 0;
    }

    static final void loadScript(ScriptToken token, int widgetId, int variant) {
        ClientScript widget = Cursor.loadWidget(widgetId, token, variant, -1861);
        if (widget == null) {
            return;
        }
        // Locals are sized from the script's declared counts before any value is stored in them.
        intArgs = new int[widget.tileX];
        labels = new String[widget.mode];
        // For these targets, the first two int locals get the pointer position relative to the
        // listener's offset, or unshifted when there is no listener. This needs the script to
        // declare at least two int locals.
        if (widget.target == ScriptLabels.defaultLabel || widget.target == ScriptLabels.emptyLabel || widget.target == ScratchState.scratchBuffer) {
            int baseX = 0;
            int baseY = 0;
            if (ListenerHolder.listener != null) {
                baseX = ListenerHolder.listener.offsetX;
                baseY = ListenerHolder.listener.offsetY;
            }
            intArgs[0] = MouseTracker.resetState.getOffsetX((byte) -96) - baseX;
            intArgs[1] = MouseTracker.resetState.getOffsetY((byte) -25) - baseY;
        }
        executeScript(widget, 200000);
    }

    static final void applyFlag(int id, boolean value) {
    }

    // Runs a client script on the int and string stacks; opcodes from 100 on go to the command handlers.
    private static final void executeScript(ClientScript script, int limit) {
        // Both stack pointers and the call depth are reset at entry. Each run therefore starts
        // empty, whatever an earlier run that threw left behind.
        intStackPointer = 0;
        stringStackPointer = 0;
        int pc = -1;
        int[] ops = script.offsets;
        int[] operands = script.indices;
        int opcode = -1;
        callDepth = 0;
        try {
            int guard = 0;
            while (true) {
                // The guard counts every instruction, including those run inside called scripts,
                // because it is never reset on a call or return. Going past the limit throws
                // "slow", which the catch below reports like any other script error. loadScript
                // passes a limit of 200000.
                if (++guard > limit) {
                    throw new RuntimeException("slow");
                }
                // The program counter starts at -1 and is bumped before each fetch, so a jump
                // lands one past pc plus the operand. For example, opcode 6 at pc 10 with operand
                // 5 makes the next executed instruction 16, and an operand of -1 re-runs the jump
                // itself.
                pc++;
                opcode = ops[pc];
                if (opcode < 100) {
                    if (opcode == 0) {
                        intStack[intStackPointer++] = operands[pc];
                        continue;
                    }
                    if (opcode == 1) {
                        int operand = operands[pc];
                        intStack[intStackPointer++] = ParticleEmitter2.lastEffect.updateCount[operand];
                        continue;
                    }
                    if (opcode == 2) {
                        int operand = operands[pc];
                        ParticleEmitter2.lastEffect.writeSlot(intStack[--intStackPointer], operand, 113);
                        continue;
                    }
                    if (opcode == 3) {
                        stringStack[stringStackPointer++] = script.names[pc];
                        continue;
                    }
                    if (opcode == 6) {
                        pc += operands[pc];
                        continue;
                    }
                    if (opcode == 7) {
                        // Each compare pops two values, with the first-pushed value at the lower
                        // slot as the left-hand side. For example, pushing 3 then 7 makes opcode 9
                        // branch, because 3 < 7.
                        intStackPointer -= 2;
                        if (intStack[intStackPointer] != intStack[intStackPointer + 1]) {
                            pc += operands[pc];
                        }
                        continue;
                    }
                    if (opcode == 8) {
                        intStackPointer -= 2;
                        if (intStack[intStackPointer] == intStack[intStackPointer + 1]) {
                            pc += operands[pc];
                        }
                        continue;
                    }
                    if (opcode == 9) {
                        intStackPointer -= 2;
                        if (intStack[intStackPointer] < intStack[intStackPointer + 1]) {
                            pc += operands[pc];
                        }
                        continue;
                    }
                    if (opcode == 10) {
                        intStackPointer -= 2;
                        if (intStack[intStackPointer] > intStack[intStackPointer + 1]) {
                            pc += operands[pc];
                        }
                        continue;
                    }
                    if (opcode == 21) {
                        // A return at depth 0 ends the whole run. Otherwise it restores the
                        // caller's script, pc and locals. Values the callee pushed stay on the
                        // shared stacks as its results.
                        if (callDepth == 0) {
                            return;
                        }
                        ScriptFrame frame = callStack[--callDepth];
                        script = frame.modelData;
                        ops = script.offsets;
                        operands = script.indices;
                        pc = frame.slot;
                        intArgs = frame.offsets;
                        labels = frame.labels;
                        continue;
                    }
                    if (opcode == 25) {
                        int operand = operands[pc];
                        intStack[intStackPointer++] = ParticleEmitter2.lastEffect.readSlot(operand, -86);
                        continue;
                    }
                    if (opcode == 27) {
                        int operand = operands[pc];
                        ParticleEmitter2.lastEffect.writeSlotWithKey(10587, operand, intStack[--intStackPointer]);
                        continue;
                    }
                    if (opcode == 31) {
                        intStackPointer -= 2;
                        if (intStack[intStackPointer] <= intStack[intStackPointer + 1]) {
                            pc += operands[pc];
                        }
                        continue;
                    }
                    if (opcode == 32) {
                        intStackPointer -= 2;
                        if (intStack[intStackPointer] >= intStack[intStackPointer + 1]) {
                            pc += operands[pc];
                        }
                        continue;
                    }
                    if (opcode == 33) {
                        intStack[intStackPointer++] = intArgs[operands[pc]];
                        continue;
                    }
                    if (opcode == 34) {
                        intArgs[operands[pc]] = intStack[--intStackPointer];
                        continue;
                    }
                    if (opcode == 35) {
                        stringStack[stringStackPointer++] = labels[operands[pc]];
                        continue;
                    }
                    if (opcode == 36) {
                        labels[operands[pc]] = stringStack[--stringStackPointer];
                        continue;
                    }
                    if (opcode == 37) {
                        int operand = operands[pc];
                        // The top operand strings are joined in push order, and the result
                        // replaces them. With 3 strings and a pointer of 7, the join reads slots 4
                        // to 6, the result goes to slot 4, and the pointer ends at 5.
                        stringStackPointer -= operand;
                        String str = Cursor.joinStrings(0, operand, stringStackPointer, stringStack);
                        stringStack[stringStackPointer++] = str;
                        continue;
                    }
                    if (opcode == 38) {
                        intStackPointer--;
                        continue;
                    }
                    if (opcode == 39) {
                        stringStackPointer--;
                        continue;
                    }
                    if (opcode == 40) {
                        // Arguments are taken from the top of both stacks in push order. With
                        // tileY 2 and intStackPointer 5, newInts[0] is intStack[3], newInts[1] is
                        // intStack[4], and the pointer drops to 3. Locals past tileY keep their
                        // default of 0 or null.
                        ClientScript sub = Cp1252Cache.loadOrDecode(-121, operands[pc]);
                        if (sub == null) {
                            throw new RuntimeException();
                        }
                        int[] newInts = new int[sub.tileX];
                        String[] newStrings = new String[sub.mode];
                        for (int operand = 0; operand < sub.tileY; operand++) {
                            newInts[operand] = intStack[intStackPointer - sub.tileY + operand];
                        }
                        for (int operand = 0; operand < sub.slot; operand++) {
                            newStrings[operand] = stringStack[stringStackPointer - sub.slot + operand];
                        }
                        intStackPointer -= sub.tileY;
                        stringStackPointer -= sub.slot;
                        ScriptFrame frame = new ScriptFrame();
                        frame.modelData = script;
                        // The saved pc is the call instruction itself, so after the return it is
                        // bumped past the call. The new script then starts at 0 because pc is
                        // reset to -1.
                        frame.slot = pc;
                        frame.offsets = intArgs;
                        frame.labels = labels;
                        // Calls nest at most as deep as callStack, which holds 50 frames. A deeper
                        // call throws before the frame is pushed, after its arguments are already
                        // popped.
                        if (callDepth >= callStack.length) {
                            throw new RuntimeException();
                        }
                        callStack[callDepth++] = frame;
                        script = sub;
                        ops = script.offsets;
                        operands = script.indices;
                        pc = -1;
                        intArgs = newInts;
                        labels = newStrings;
                        continue;
                    }
                    if (opcode == 42) {
                        intStack[intStackPointer++] = PaletteStore.palette[operands[pc]];
                        continue;
                    }
                    if (opcode == 43) {
                        int operand = operands[pc];
                        PaletteStore.palette[operand] = intStack[--intStackPointer];
                        FlagStore.markDirty(operand, 1);
                        // Besides storing the value, the entry is marked dirty and its mask is
                        // ORed into the render flags, so a write is never silent.
                        RenderState.renderFlags |= ChatAccessor.flagMasks[operand];
                        continue;
                    }
                    if (opcode == 44) {
                        // The operand packs the array number in the high 16 bits and a kind in the
                        // low 16 bits. For example, 0x20069 means array 2 with kind 105, which
                        // fills with 0; every other kind fills with -1. The size must fit the
                        // 5000-wide rows of arrayStorage, and the array number must be below 5.
                        int arrayIdx = operands[pc] >> 16;
                        int kind = operands[pc] & 0xFFFF;
                        int size = intStack[--intStackPointer];
                        if (size < 0 || size > 5000) {
                            throw new RuntimeException();
                        }
                        arrayLengths[arrayIdx] = size;
                        int fill = -1;
                        if (kind == 105) {
                            fill = 0;
                        }
                        for (int idx = 0; idx < size; idx++) {
                            arrayStorage[arrayIdx][idx] = fill;
                        }
                        continue;
                    }
                    if (opcode == 45) {
                        int arrayIdx = operands[pc];
                        int index = intStack[--intStackPointer];
                        // Reads are checked against the length set by opcode 44, not the
                        // 5000-entry capacity, so stale slots beyond it cannot be read.
                        if (index < 0 || index >= arrayLengths[arrayIdx]) {
                            throw new RuntimeException();
                        }
                        intStack[intStackPointer++] = arrayStorage[arrayIdx][index];
                        continue;
                    }
                    if (opcode == 46) {
                        int arrayIdx = operands[pc];
                        // The index is pushed before the value. After dropping two, the lower slot
                        // is the index and the upper slot is the value.
                        intStackPointer -= 2;
                        int index = intStack[intStackPointer];
                        if (index < 0 || index >= arrayLengths[arrayIdx]) {
                            throw new RuntimeException();
                        }
                        arrayStorage[arrayIdx][index] = intStack[intStackPointer + 1];
                        continue;
                    }
                    if (opcode == 47) {
                        String str = NameStore.names[operands[pc]];
                        if (str == null) {
                            // A missing name is pushed as the four-letter text "null", so string
                            // operations never receive a null from here.
                            str = "null";
                        }
                        stringStack[stringStackPointer++] = str;
                        continue;
                    }
                    if (opcode == 48) {
                        int operand = operands[pc];
                        NameStore.names[operand] = stringStack[--stringStackPointer];
                        MatchTable.showMessage(85, operand);
                        continue;
                    }
                    if (opcode == 51) {
                        // The popped value is looked up in the switch table chosen by the operand.
                        // A hit jumps by that entry's pageIndex; a miss simply falls through to
                        // the next instruction.
                        StateHolder state = (StateHolder) script.children[operands[pc]].lookupState(24, intStack[--intStackPointer]);
                        if (state != null) {
                            pc += state.pageIndex;
                        }
                        continue;
                    }
                } else {
                    boolean flag;
                    // For command opcodes, an operand of exactly 1 turns on the flag passed to the
                    // handler. Any other value leaves it off.
                    if (operands[pc] == 1) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                    if (opcode >= 100 && opcode < 5000) {
                        executeOpcode(opcode, flag);
                        continue;
                    }
                    if (opcode >= 5000 && opcode < 10000) {
                        executeOpcode2(opcode, flag);
                        continue;
                    }
                    // Opcodes of 10000 and above are rejected here, and the message carries the
                    // opcode into the error report.
                    throw new IllegalStateException(new StringBuffer("Command: ").append(opcode).toString());
                }
            }
        } catch (Exception e) {
            // Named scripts both show a chat line and log a full trace. Unnamed ones report only a
            // compact trace built from labels. In both cases, callDepth still holds the depth at
            // the moment of failure, so frames are listed from the nearest caller outward.
            if (script.name != null) {
                ChatLog.sendChatMessage(4, 19074, new StringBuffer("Clientscript error in: ").append(script.name).toString());
                StringBuffer buffer = new StringBuffer(30);
                buffer.append("Clientscript error in: ").append(script.name).append("\n");
                for (int frameIndex = callDepth - 1; frameIndex >= 0; frameIndex--) {
                    buffer.append("via: ").append(callStack[frameIndex].modelData.name).append("\n");
                }
                buffer.append("Op: ").append(opcode).append("\n");
                String message = e.getMessage();
                if (message != null && message.length() > 0) {
                    buffer.append("Message: ").append(message).append("\n");
                }
                ErrorReporter.reportError(buffer.toString(), (byte) 47, e);
                RenderNode.log(buffer.toString(), 92);
            } else {
                StringBuffer buffer = new StringBuffer(30);
                buffer.append("CS2: ").append(script.label).append(" ");
                for (int frameIndex = callDepth - 1; frameIndex >= 0; frameIndex--) {
                    buffer.append("v: ").append(callStack[frameIndex].modelData.label).append(" ");
                }
                buffer.append("op: ").append(opcode);
                ErrorReporter.reportError(buffer.toString(), (byte) 47, e);
            }
        }
    }

    // Strips the channel and effect prefixes from the typed text and queues the chat packet.
    private static final void processChatInput(String text, int mode) {
        // No chat is queued when this mode and state combination holds.
        if (ClientMode.mode == 0 && (ClientState.initialized && !DebugMode.enabled || SpriteDefinition.flag)) {
            return;
        }
        // Prefixes are matched on a lowercased copy but cut from the original, so the message
        // keeps its case. The first matching prefix wins, so their order decides which channel
        // applies.
        String lowerText = text.toLowerCase();
        int channel = 0;
        if (lowerText.startsWith(ComponentFactory.prefix0.resolve(0, (byte) 125))) {
            channel = 0;
            text = text.substring(ComponentFactory.prefix0.resolve(0, (byte) 125).length());
        } else if (lowerText.startsWith(ComponentFactory.prefix1.resolve(0, (byte) 126))) {
            channel = 1;
            text = text.substring(ComponentFactory.prefix1.resolve(0, (byte) 125).length());
        } else if (lowerText.startsWith(ComponentFactory.prefix2.resolve(0, (byte) 126))) {
            channel = 2;
            text = text.substring(ComponentFactory.prefix2.resolve(0, (byte) 125).length());
        } else if (lowerText.startsWith(ComponentFactory.prefix3.resolve(0, (byte) 125))) {
            channel = 3;
            text = text.substring(ComponentFactory.prefix3.resolve(0, (byte) 127).length());
        } else if (lowerText.startsWith(ComponentFactory.prefix4.resolve(0, (byte) 126))) {
            channel = 4;
            text = text.substring(ComponentFactory.prefix4.resolve(0, (byte) 125).length());
        } else if (lowerText.startsWith(ComponentFactory.prefix5.resolve(0, (byte) 126))) {
            channel = 5;
            text = text.substring(ComponentFactory.prefix5.resolve(0, (byte) 125).length());
        } else if (lowerText.startsWith(ComponentFactory.prefix6.resolve(0, (byte) 125))) {
            channel = 6;
            text = text.substring(ComponentFactory.prefix6.resolve(0, (byte) 127).length());
        } else if (lowerText.startsWith(ComponentFactory.prefix7.resolve(0, (byte) 127))) {
            channel = 7;
            text = text.substring(ComponentFactory.prefix7.resolve(0, (byte) 126).length());
        } else if (lowerText.startsWith(ComponentFactory.prefix8.resolve(0, (byte) 125))) {
            channel = 8;
            text = text.substring(ComponentFactory.prefix8.resolve(0, (byte) 125).length());
        } else if (lowerText.startsWith(ComponentFactory.prefix9.resolve(0, (byte) 127))) {
            channel = 9;
            text = text.substring(ComponentFactory.prefix9.resolve(0, (byte) 126).length());
        } else if (lowerText.startsWith(ComponentFactory.prefix10.resolve(0, (byte) 126))) {
            channel = 10;
            text = text.substring(ComponentFactory.prefix10.resolve(0, (byte) 126).length());
        } else if (lowerText.startsWith(ComponentFactory.prefix11.resolve(0, (byte) 125))) {
            channel = 11;
            text = text.substring(ComponentFactory.prefix11.resolve(0, (byte) 126).length());
        } else if (DialogManager.dialogId != 0) {
            if (lowerText.startsWith(ComponentFactory.prefix0.resolve(DialogManager.dialogId, (byte) 125))) {
                channel = 0;
                text = text.substring(ComponentFactory.prefix0.resolve(DialogManager.dialogId, (byte) 125).length());
            } else if (lowerText.startsWith(ComponentFactory.prefix1.resolve(DialogManager.dialogId, (byte) 125))) {
                channel = 1;
                text = text.substring(ComponentFactory.prefix1.resolve(DialogManager.dialogId, (byte) 125).length());
            } else if (lowerText.startsWith(ComponentFactory.prefix2.resolve(DialogManager.dialogId, (byte) 127))) {
                channel = 2;
                text = text.substring(ComponentFactory.prefix2.resolve(DialogManager.dialogId, (byte) 126).length());
            } else if (lowerText.startsWith(ComponentFactory.prefix3.resolve(DialogManager.dialogId, (byte) 127))) {
                channel = 3;
                text = text.substring(ComponentFactory.prefix3.resolve(DialogManager.dialogId, (byte) 125).length());
            } else if (lowerText.startsWith(ComponentFactory.prefix4.resolve(DialogManager.dialogId, (byte) 125))) {
                channel = 4;
                text = text.substring(ComponentFactory.prefix4.resolve(DialogManager.dialogId, (byte) 126).length());
            } else if (lowerText.startsWith(ComponentFactory.prefix5.resolve(DialogManager.dialogId, (byte) 126))) {
                channel = 5;
                text = text.substring(ComponentFactory.prefix5.resolve(DialogManager.dialogId, (byte) 125).length());
            } else if (lowerText.startsWith(ComponentFactory.prefix6.resolve(DialogManager.dialogId, (byte) 127))) {
                channel = 6;
                text = text.substring(ComponentFactory.prefix6.resolve(DialogManager.dialogId, (byte) 125).length());
            } else if (lowerText.startsWith(ComponentFactory.prefix7.resolve(DialogManager.dialogId, (byte) 127))) {
                channel = 7;
                text = text.substring(ComponentFactory.prefix7.resolve(DialogManager.dialogId, (byte) 127).length());
            } else if (lowerText.startsWith(ComponentFactory.prefix8.resolve(DialogManager.dialogId, (byte) 127))) {
                channel = 8;
                text = text.substring(ComponentFactory.prefix8.resolve(DialogManager.dialogId, (byte) 126).length());
            } else if (lowerText.startsWith(ComponentFactory.prefix9.resolve(DialogManager.dialogId, (byte) 126))) {
                channel = 9;
                text = text.substring(ComponentFactory.prefix9.resolve(DialogManager.dialogId, (byte) 127).length());
            } else if (lowerText.startsWith(ComponentFactory.prefix10.resolve(DialogManager.dialogId, (byte) 125))) {
                channel = 10;
                text = text.substring(ComponentFactory.prefix10.resolve(DialogManager.dialogId, (byte) 127).length());
            } else if (lowerText.startsWith(ComponentFactory.prefix11.resolve(DialogManager.dialogId, (byte) 126))) {
                channel = 11;
                text = text.substring(ComponentFactory.prefix11.resolve(DialogManager.dialogId, (byte) 127).length());
            }
        }
        // Effect prefixes are matched on the text left after the channel prefix is removed. Both a
        // channel and an effect prefix can therefore be stripped from one message.
        String lowerRest = text.toLowerCase();
        int type = 0;
        if (lowerRest.startsWith(ComponentFactory.prefix12.resolve(0, (byte) 126))) {
            type = 1;
            text = text.substring(ComponentFactory.prefix12.resolve(0, (byte) 127).length());
        } else if (lowerRest.startsWith(ComponentFactory.prefix13.resolve(0, (byte) 126))) {
            type = 2;
            text = text.substring(ComponentFactory.prefix13.resolve(0, (byte) 127).length());
        } else if (lowerRest.startsWith(ComponentFactory.prefix14.resolve(0, (byte) 125))) {
            type = 3;
            text = text.substring(ComponentFactory.prefix14.resolve(0, (byte) 127).length());
        } else if (lowerRest.startsWith(ComponentFactory.prefix15.resolve(0, (byte) 125))) {
            type = 4;
            text = text.substring(ComponentFactory.prefix15.resolve(0, (byte) 125).length());
        } else if (lowerRest.startsWith(ComponentFactory.prefix16.resolve(0, (byte) 127))) {
            type = 5;
            text = text.substring(ComponentFactory.prefix16.resolve(0, (byte) 127).length());
        } else if (DialogManager.dialogId != 0) {
            if (lowerRest.startsWith(ComponentFactory.prefix12.resolve(DialogManager.dialogId, (byte) 125))) {
                type = 1;
                text = text.substring(ComponentFactory.prefix12.resolve(DialogManager.dialogId, (byte) 125).length());
            } else if (lowerRest.startsWith(ComponentFactory.prefix13.resolve(DialogManager.dialogId, (byte) 126))) {
                type = 2;
                text = text.substring(ComponentFactory.prefix13.resolve(DialogManager.dialogId, (byte) 126).length());
            } else if (lowerRest.startsWith(ComponentFactory.prefix14.resolve(DialogManager.dialogId, (byte) 126))) {
                type = 3;
                text = text.substring(ComponentFactory.prefix14.resolve(DialogManager.dialogId, (byte) 126).length());
            } else if (lowerRest.startsWith(ComponentFactory.prefix15.resolve(DialogManager.dialogId, (byte) 125))) {
                type = 4;
                text = text.substring(ComponentFactory.prefix15.resolve(DialogManager.dialogId, (byte) 125).length());
            } else if (lowerRest.startsWith(ComponentFactory.prefix16.resolve(DialogManager.dialogId, (byte) 127))) {
                type = 5;
                text = text.substring(ComponentFactory.prefix16.resolve(DialogManager.dialogId, (byte) 126).length());
            }
        }
        pendingCount++;
        ItemSlotRenderer.showMessage((byte) 118, ObjectEntry.entryName);
        Output.stream.writeByte((byte) -82, 0);
        // The length passed below counts the bytes from the channel byte to the end of the written
        // string.
        int before = Output.stream.position;
        Output.stream.writeByte((byte) -82, channel);
        Output.stream.writeByte((byte) -82, type);
        MiscUtils.writeString(Output.stream, text, true);
        Output.stream.writeLengthByte(-12951, Output.stream.position - before);
    }
}
