/*
 * Interprets client scripts. A script is a pair of parallel opcode and operand arrays, plus a
 * string per slot, run on a shared int stack and string stack with per-call local arrays intArgs
 * and labels. The entry points loadScript, loadScriptArgs and dispatchGroupListeners fill those
 * locals from a widget or an event and call executeScript. executeScript handles opcodes below 100
 * itself and passes 100 to 4999 to executeOpcode and 5000 to 9999 to executeClientOpcode. All of
 * this shares static state, so one script runs at a time, and each run starts with both stack
 * pointers and the call depth at zero. Handlers in the 1400 range store argument arrays that begin
 * with a script id; those arrays come back as event arguments that loadScriptArgs turns into new
 * runs, and depth limits how deeply such queued events may nest.
 */
import jagex3.jagmisc.jagmisc;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

final class ScriptInterpreter {
    /**
     * Incremented each time opcode 5002 queues its packet; it is read and reset elsewhere, if at
     * all.
     */
    static int messagePacketCount = 0;
    /** Integer arguments copied from the event that started the current script. */
    private static int[] intArgs;
    /**
     * One of the two component slots that scripts work on. Instructions whose operand is 1 use
     * this slot and all others use currentWidget. Opcodes 100, 200 and 201 point a slot at a
     * component, and every slot-form property opcode below 2000 dereferences the slot, so the slot
     * must hold a component before those opcodes run. Because the field is static, a value set by
     * an earlier run is still present in the next one.
     */
    private static ObjectDefinition activeComponent;
    /**
     * Frames saved by opcode 40 so that opcode 21 can resume the caller. The static block sizes it
     * to 50, and opcode 40 throws once callDepth reaches that length, so scripts can nest at most
     * 50 calls deep.
     */
    private static ModelState[] callStack;
    /**
     * Component slot used when an instruction's operand is anything other than 1; it is selected,
     * filled and read in the same ways as activeComponent.
     */
    private static ObjectDefinition currentWidget;
    /**
     * Five int arrays of 5000 slots each, shared by every run. Opcode 44 sets the live length of
     * one row, and opcodes 45 and 46 read and write only below that length.
     */
    private static int[][] arrayStorage = new int[5][5000];
    /**
     * Incremented by opcode 3104 each time it queues its name-hash packet.
     */
    static int gameState = 0;
    /**
     * Incremented by processChatInput each time it queues a chat packet.
     */
    static int pendingCount = 0;
    /**
     * Incremented by opcode 5400 when it queues its two-string packet.
     */
    static int textPairPacketCount = 0;
    /**
     * Incremented by opcodes 5059 and 5061 when they send the prepared quick-chat phrase.
     */
    static int quickChatPacketCount = 0;
    /**
     * Live length of each arrayStorage row, as last set by opcode 44. Every length starts at 0, so
     * any read or write before a definition throws. Definitions persist across runs because the
     * field is static.
     */
    private static int[] arrayLengths = new int[5];
    /**
     * Incremented by opcode 5001 when it sends the three chat filter modes.
     */
    static int chatSettingsPacketCount = 0;
    /**
     * Number of saved frames in callStack. executeScript sets it to 0 at the start of each run,
     * opcode 40 raises it and opcode 21 lowers it. The error report walks frames callDepth - 1
     * down to 0.
     */
    private static int callDepth = 0;
    /**
     * Operand stack for ints, with 1000 entries; intStackPointer is the next free slot. Nothing
     * here checks the depth, so a push past entry 999 or a pop below 0 raises
     * ArrayIndexOutOfBoundsException, which executeScript's catch reports as a script error.
     */
    private static int[] intStack = new int[1000];
    /**
     * Incremented by opcode 5060 when it sends a quick-chat phrase to a named recipient.
     */
    static int privateQuickChatPacketCount = 0;
    /**
     * Shared Calendar used by formatDate and opcodes 6302 and 6303. Opcode 6302 calls clear()
     * before setting fields so that time-of-day fields left by an earlier use do not leak into its
     * result.
     */
    private static Calendar calendar;
    /**
     * Phrase being composed. Opcode 5058 creates it, 5068 and 5069 fill its values, and 5059, 5060
     * and 5061 encode it. The senders dereference it without a check, so 5058 has to run before
     * any of them.
     */
    private static QuickChatInput quickChatInput;
    /**
     * Incremented by opcode 3110 when it queues its id packet.
     */
    static int clickX = 0;
    /**
     * Incremented by opcode 3106 when it queues its text packet.
     */
    static int clickY = 0;
    /**
     * Operand stack for strings, with 1000 entries; stringStackPointer is the next free slot.
     * Popped entries stay in the array and are simply overwritten by later pushes.
     */
    private static String[] stringStack = new String[1000];
    /**
     * Index of the next free stringStack slot. A pop decrements the pointer and then reads; a push
     * writes and then increments.
     */
    private static int stringStackPointer = 0;
    /**
     * Incremented by opcode 3105 when it queues its chat packet.
     */
    static int chatCount = 0;
    /**
     * Index of the next free intStack slot. Multi-value pops subtract n first, so
     * intStack[pointer] is the value that was pushed first. After pushing 4 and then 9, a "pointer
     * -= 2" step finds 4 at pointer and 9 at pointer + 1.
     */
    private static int intStackPointer = 0;
    /**
     * Incremented by opcode 5009, but only after its mute and restriction checks pass.
     */
    static int privateMessagePacketCount = 0;
    /** String arguments copied from the event that started the current script. */
    private static String[] labels;
    /**
     * Created in the static block with argument 4 and released by releaseState.
     */
    static LruCache cacheLoader;
    /**
     * Month abbreviations indexed by Calendar.MONTH, which counts from 0, so index 0 holds
     * January's abbreviation; formatDate reads them.
     */
    private static String[] monthNames;
    /**
     * Three-slot output buffer for MapArea.worldToMap and mapToWorld in opcodes 5214, 5222, 5224
     * and 5225. Those handlers read their results from indices 1 and 2 only.
     */
    private static int[] coordinateBuffer;
    /**
     * Nesting level of the event that started the current run, copied from
     * ActionEvent2.scriptDepth by loadScriptArgs. Opcode 1927 queues child events at depth + 1 and
     * refuses to queue anything once depth reaches 10.
     */
    private static int depth;

    /**
     * Runs the listener script of each component in a group whose models array is set, each in its
     * own run with a budget of 2000000 instructions, ten times the 200000 that loadScript allows.
     * A group id of -1, or a group that FrameTransform.isVisible rejects, does nothing. Each
     * component becomes the event's source, so the source-key and heightClass sentinels in
     * loadScriptArgs resolve to it.
     */
    static final void dispatchGroupListeners(int groupId) {
        if (groupId == -1) {
            return;
        }
        if (!FrameTransform.isVisible(groupId, 0)) {
            return;
        }
        ObjectDefinition[] defs = ModelBuilder.modelData[groupId];
        // Components are visited in array order, so the scripts of earlier components run, and may
        // change shared slots and arrays, before those of later ones.
        for (int i = 0; i < defs.length; i++) {
            ObjectDefinition def = defs[i];
            if (def.models != null) {
                ActionEvent2 event = new ActionEvent2();
                // Only source and arguments are filled on this synthetic event; mouse, key, target
                // and op fields keep whatever values a new ActionEvent2 starts with.
                event.source = def;
                event.arguments = def.models;
                loadScriptArgs(event, 2000000);
            }
        }
    }

    /**
     * Clears every static reference the interpreter holds: both stacks, the local arrays, the
     * script arrays, the call stack, the component slots and the helpers. The stacks and arrays
     * are allocated only in their declarations and in the static block, so a script run after this
     * call would dereference null. Counters and stack pointers are left as they are.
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
        quickChatInput = null;
        calendar = null;
        monthNames = null;
        coordinateBuffer = null;
        cacheLoader = null;
    }

    static {
        // Zeroes the pointers and builds the fixed-size helpers: 50 call frames, a Calendar in the
        // default time zone, the month table and the three-slot coordinate buffer.
        callDepth = 0;
        intStackPointer = 0;
        stringStackPointer = 0;
        callStack = new ModelState[50];
        calendar = Calendar.getInstance();
        monthNames = new String[] {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        coordinateBuffer = new int[3];
        cacheLoader = new LruCache(4);
        depth = 0;
    }

    /**
     * Loads the script for widgetId and variant through Cursor.loadWidget and runs it with a
     * budget of 200000 instructions; a null load means nothing runs. The local arrays are sized
     * from the script's tileX and mode counts. When the script's target is the same object as one
     * of the three label references, the first two int locals receive the resetState flag values
     * minus the listener's offset, so such scripts must declare at least two int locals.
     */
    static final void loadScript(ScriptToken token, int widgetId, int variant) {
        WidgetPanel widget = Cursor.loadWidget(widgetId, token, variant, -1861);
        if (widget == null) {
            return;
        }
        intArgs = new int[widget.tileX];
        labels = new String[widget.mode];
        if (widget.target == ScriptLabels.defaultLabel || widget.target == ScriptLabels.emptyLabel || widget.target == ScratchState.scratchBuffer) {
            int baseX = 0;
            int baseY = 0;
            // With no listener, both offsets stay 0 and the raw flag values are stored. For
            // example, getSavedFlags returning 3200 with an offsetX of 3072 gives intArgs[0] =
            // 128.
            if (ListenerHolder.listener != null) {
                baseX = ListenerHolder.listener.offsetX;
                baseY = ListenerHolder.listener.offsetY;
            }
            intArgs[0] = SceneLoc.resetState.getSavedFlags((byte) -96) - baseX;
            intArgs[1] = SceneLoc.resetState.getFlags((byte) -25) - baseY;
        }
        executeScript(widget, 200000);
    }

    static final void applyFlag(int id, boolean value) {
    }

    // Runs a client script on the int and string stacks; opcodes from 100 on go to the command handlers.
    private static final void executeScript(WidgetPanel script, int limit) {
        // Both stacks start empty on every run, so nothing pushed by an earlier run is visible.
        // intArgs and labels are not reset here, because every caller has just filled them.
        intStackPointer = 0;
        stringStackPointer = 0;
        // pc starts at -1 because the loop increments it before fetching. A jump therefore adds
        // its offset to the current pc, and execution resumes one instruction past the result.
        int pc = -1;
        int[] ops = script.offsets;
        int[] operands = script.indices;
        int opcode = -1;
        callDepth = 0;
        try {
            int guard = 0;
            while (true) {
                if (++guard > limit) {
                    throw new RuntimeException("slow");
                }
                pc++;
                opcode = ops[pc];
                // Opcodes below 100 are core instructions handled inline, with operands[pc] as
                // their immediate value. A core opcode with no case here matches nothing, and the
                // loop moves on to the next instruction.
                if (opcode < 100) {
                    if (opcode == 0) {
                        // Opcode 0 pushes the immediate int.
                        intStack[intStackPointer++] = operands[pc];
                        continue;
                    }
                    if (opcode == 1) {
                        int operand = operands[pc];
                        // Opcode 1 pushes the value getVarp returns for the operand id; opcode 2
                        // pops the top int and stores it under that id through writeSlot.
                        intStack[intStackPointer++] = ParticleEmitter2.lastEffect.getVarp(0, operand);
                        continue;
                    }
                    if (opcode == 2) {
                        int operand = operands[pc];
                        ParticleEmitter2.lastEffect.writeSlot(intStack[--intStackPointer], operand, 113);
                        continue;
                    }
                    if (opcode == 3) {
                        // Opcode 3 pushes the string constant stored for this pc.
                        stringStack[stringStackPointer++] = script.names[pc];
                        continue;
                    }
                    if (opcode == 6) {
                        // Opcode 6 is an unconditional jump. At pc 10 with offset 3, pc becomes 13
                        // and the loop's increment runs instruction 14 next; a negative offset
                        // jumps backwards.
                        pc += operands[pc];
                        continue;
                    }
                    if (opcode == 7) {
                        // Opcodes 7 to 10, 31 and 32 pop two ints and jump when their test holds,
                        // comparing the value pushed first (at pointer) with the value pushed
                        // second. Opcode 7 jumps when they differ, 8 when they are equal, 9 when
                        // first < second, 10 when first > second, 31 for <= and 32 for >=. For
                        // example, pushing 3 and then 5 makes opcode 9 jump.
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
                        // Opcode 21 returns. With no saved frame, the whole run ends. Otherwise
                        // the caller is restored, and whatever the callee left on either stack
                        // stays there as its return values, because returning moves neither stack
                        // pointer.
                        if (callDepth == 0) {
                            return;
                        }
                        ModelState frame = callStack[--callDepth];
                        script = frame.modelData;
                        ops = script.offsets;
                        operands = script.indices;
                        // Restoring pc to the index of the call instruction itself means the
                        // loop's increment resumes at the instruction after the call.
                        pc = frame.slot;
                        intArgs = frame.offsets;
                        labels = frame.labels;
                        continue;
                    }
                    if (opcode == 25) {
                        int operand = operands[pc];
                        // Opcodes 25 and 27 are a pair: 25 pushes readSlot's value for the operand
                        // id, and 27 pops one int and stores it with writeSlotWithKey.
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
                        // Opcodes 33 to 36 move values between the stacks and the current frame's
                        // locals, indexed by the operand. An index at or past the local count
                        // throws, and the catch reports it.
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
                        // Opcode 37 joins the top operand strings into one. Lowering the pointer
                        // first leaves it at the oldest of them, which joinStrings receives as its
                        // start, and the result replaces them all. With three strings and the
                        // pointer at 5, the pointer drops to 2, the strings at 2, 3 and 4 are
                        // joined, and the pointer ends at 3.
                        stringStackPointer -= operand;
                        String str = Cursor.joinStrings(0, operand, stringStackPointer, stringStack);
                        stringStack[stringStackPointer++] = str;
                        continue;
                    }
                    if (opcode == 38) {
                        // Opcodes 38 and 39 discard the top int or the top string without reading
                        // it.
                        intStackPointer--;
                        continue;
                    }
                    if (opcode == 39) {
                        stringStackPointer--;
                        continue;
                    }
                    if (opcode == 40) {
                        // Opcode 40 calls another script by id, and a failed load ends the run.
                        // The callee's own counts size its locals: tileX int locals and mode
                        // string locals. The first tileY ints and the first slot strings of those
                        // locals are arguments copied off the stacks.
                        WidgetPanel sub = Cp1252Cache.loadOrDecode(-121, operands[pc]);
                        if (sub == null) {
                            throw new RuntimeException();
                        }
                        int[] newInts = new int[sub.tileX];
                        String[] newStrings = new String[sub.mode];
                        // Arguments keep their push order. With tileY 2 and the ints 5 then 7
                        // below pointer 10, newInts[0] = intStack[8] = 5 and newInts[1] = 7, after
                        // which the pointer drops by 2.
                        for (int operand = 0; operand < sub.tileY; operand++) {
                            newInts[operand] = intStack[intStackPointer - sub.tileY + operand];
                        }
                        for (int operand = 0; operand < sub.slot; operand++) {
                            newStrings[operand] = stringStack[stringStackPointer - sub.slot + operand];
                        }
                        intStackPointer -= sub.tileY;
                        stringStackPointer -= sub.slot;
                        // The frame saves the caller's script, the pc of the call instruction and
                        // the caller's local arrays. The callee gets fresh arrays, so the caller's
                        // locals come back unchanged after the call.
                        ModelState frame = new ModelState();
                        frame.modelData = script;
                        frame.slot = pc;
                        frame.offsets = intArgs;
                        frame.labels = labels;
                        // A full callStack of 50 frames ends the run with an exception before the
                        // callee starts, after its arguments have already left the stacks.
                        if (callDepth >= callStack.length) {
                            throw new RuntimeException();
                        }
                        callStack[callDepth++] = frame;
                        script = sub;
                        ops = script.offsets;
                        operands = script.indices;
                        // Setting pc to -1 makes the loop start the callee at instruction 0.
                        pc = -1;
                        intArgs = newInts;
                        labels = newStrings;
                        continue;
                    }
                    if (opcode == 42) {
                        // Opcode 42 pushes FractalRenderer.palette at the operand index; opcode 43
                        // pops the top int into that entry and records the change.
                        intStack[intStackPointer++] = FractalRenderer.palette[operands[pc]];
                        continue;
                    }
                    if (opcode == 43) {
                        int operand = operands[pc];
                        FractalRenderer.palette[operand] = intStack[--intStackPointer];
                        // Each write stores the operand in a 32-entry ring in
                        // SoundState.lookupTable, at a slot derived from the post-incremented
                        // counter and 31. It also ORs that id's VarFlags.defaults bits into
                        // settingsChanged.
                        SoundState.lookupTable[ViewportUpdater.bitAnd(Utf8Decoder.unusedCount++, 31)] = operand;
                        OverlayPanel.settingsChanged |= VarFlags.defaults[operand];
                        continue;
                    }
                    if (opcode == 44) {
                        // Opcode 44 defines an array. The operand's high 16 bits choose the
                        // arrayStorage row and its low 16 bits the element kind; the size comes
                        // off the stack and must be between 0 and 5000. Kind 105 fills the row
                        // with 0 and every other kind with -1. For example, operand (2 << 16) |
                        // 105 = 131177 with size 10 zeroes the first 10 slots of row 2.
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
                        // Opcode 45 pops an index and pushes that element. The bound is the row's
                        // live length from opcode 44, not its 5000-slot capacity.
                        int index = intStack[--intStackPointer];
                        if (index < 0 || index >= arrayLengths[arrayIdx]) {
                            throw new RuntimeException();
                        }
                        intStack[intStackPointer++] = arrayStorage[arrayIdx][index];
                        continue;
                    }
                    if (opcode == 46) {
                        int arrayIdx = operands[pc];
                        // Opcode 46 pops the index and the value, with the index pushed first. An
                        // out-of-range index throws before anything is written.
                        intStackPointer -= 2;
                        int index = intStack[intStackPointer];
                        if (index < 0 || index >= arrayLengths[arrayIdx]) {
                            throw new RuntimeException();
                        }
                        arrayStorage[arrayIdx][index] = intStack[intStackPointer + 1];
                        continue;
                    }
                    if (opcode == 47) {
                        // Opcode 47 pushes a string variable and turns a null entry into the text
                        // "null", so later string opcodes never receive null from it; opcode 48
                        // pops the top string into the variable.
                        String str = ConfigDecoder.names[operands[pc]];
                        if (str == null) {
                            str = "null";
                        }
                        stringStack[stringStackPointer++] = str;
                        continue;
                    }
                    if (opcode == 48) {
                        int operand = operands[pc];
                        ConfigDecoder.names[operand] = stringStack[--stringStackPointer];
                        // Each string write records the id in a 32-slot ring in Map.changedIds, at
                        // a slot derived from GlTexture2.frameCounter as it advances.
                        Map.changedIds[ViewportUpdater.bitAnd(31, GlTexture2.frameCounter++)] = operand;
                        continue;
                    }
                    if (opcode == 51) {
                        // Opcode 51 is a switch. The operand picks a table in script.children, and
                        // the popped int is the key. A hit adds the stored pageIndex to pc as a
                        // relative jump; a miss falls through to the next instruction.
                        StateHolder state = (StateHolder) script.children[operands[pc]].lookupState(24, intStack[--intStackPointer]);
                        if (state != null) {
                            pc += state.pageIndex;
                        }
                        continue;
                    }
                } else {
                    boolean flag;
                    // For opcodes 100 and above, the operand only carries a flag: 1 selects
                    // activeComponent and anything else selects currentWidget.
                    if (operands[pc] == 1) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                    // Opcodes 100 to 4999 go to executeOpcode and 5000 to 9999 to
                    // executeClientOpcode. Anything else ends the run with an
                    // IllegalStateException that names the opcode.
                    if (opcode >= 100 && opcode < 5000) {
                        executeOpcode(opcode, flag);
                        continue;
                    }
                    if (opcode >= 5000 && opcode < 10000) {
                        executeClientOpcode(opcode, flag);
                        continue;
                    }
                    throw new IllegalStateException(new StringBuffer("Command: ").append(opcode).toString());
                }
            }
        } catch (Exception e) {
            // Any exception ends the run, including every nested call. A named script gets a chat
            // line and a trace listing the failing script, each caller from the innermost
            // outwards, the opcode and any message. An unnamed script gets a shorter one-line
            // trace built from labels. Both traces go to ErrorReporter with the exception, and the
            // named form is also logged.
            if (script.name != null) {
                UiUtil.sendChatMessage(4, 19074, new StringBuffer("Clientscript error in: ").append(script.name).toString());
                StringBuffer buffer = new StringBuffer(30);
                buffer.append("Clientscript error in: ").append(script.name).append("\n");
                // Frames are walked from callDepth - 1 down, so the first "via:" line names the
                // direct caller. callDepth still holds its value at the moment of the throw.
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
        // Typed text is dropped without sending anything when ClientMode.mode is 0 and either the
        // client is initialised without debug mode or SpriteDefinition.flag is set.
        if (ClientMode.mode == 0 && (ClientState.initialized && !DebugMode.enabled || SpriteDefinition.flag)) {
            return;
        }
        // Prefixes are matched against a lower-cased copy but cut from the original, so the sent
        // text keeps its case. The twelve channel prefixes are fetched through getText, first with
        // key 0. Only if none of them matches, and DialogManager.dialogId is nonzero, are the same
        // prefixes tried again with that id as the key.
        String lowerText = text.toLowerCase();
        int channel = 0;
        if (lowerText.startsWith(ComponentFactory.prefix0.getText(0, (byte) 125))) {
            // Channel 0 is also the result when nothing matches. A text that starts with prefix0
            // and a text with no prefix therefore send the same channel and differ only in what is
            // cut.
            channel = 0;
            text = text.substring(ComponentFactory.prefix0.getText(0, (byte) 125).length());
        } else if (lowerText.startsWith(ComponentFactory.prefix1.getText(0, (byte) 126))) {
            channel = 1;
            text = text.substring(ComponentFactory.prefix1.getText(0, (byte) 125).length());
        } else if (lowerText.startsWith(ComponentFactory.prefix2.getText(0, (byte) 126))) {
            channel = 2;
            text = text.substring(ComponentFactory.prefix2.getText(0, (byte) 125).length());
        } else if (lowerText.startsWith(ComponentFactory.prefix3.getText(0, (byte) 125))) {
            channel = 3;
            text = text.substring(ComponentFactory.prefix3.getText(0, (byte) 127).length());
        } else if (lowerText.startsWith(ComponentFactory.prefix4.getText(0, (byte) 126))) {
            channel = 4;
            text = text.substring(ComponentFactory.prefix4.getText(0, (byte) 125).length());
        } else if (lowerText.startsWith(ComponentFactory.prefix5.getText(0, (byte) 126))) {
            channel = 5;
            text = text.substring(ComponentFactory.prefix5.getText(0, (byte) 125).length());
        } else if (lowerText.startsWith(ComponentFactory.prefix6.getText(0, (byte) 125))) {
            channel = 6;
            text = text.substring(ComponentFactory.prefix6.getText(0, (byte) 127).length());
        } else if (lowerText.startsWith(ComponentFactory.prefix7.getText(0, (byte) 127))) {
            channel = 7;
            text = text.substring(ComponentFactory.prefix7.getText(0, (byte) 126).length());
        } else if (lowerText.startsWith(ComponentFactory.prefix8.getText(0, (byte) 125))) {
            channel = 8;
            text = text.substring(ComponentFactory.prefix8.getText(0, (byte) 125).length());
        } else if (lowerText.startsWith(ComponentFactory.prefix9.getText(0, (byte) 127))) {
            channel = 9;
            text = text.substring(ComponentFactory.prefix9.getText(0, (byte) 126).length());
        } else if (lowerText.startsWith(ComponentFactory.prefix10.getText(0, (byte) 126))) {
            channel = 10;
            text = text.substring(ComponentFactory.prefix10.getText(0, (byte) 126).length());
        } else if (lowerText.startsWith(ComponentFactory.prefix11.getText(0, (byte) 125))) {
            channel = 11;
            text = text.substring(ComponentFactory.prefix11.getText(0, (byte) 126).length());
        } else if (DialogManager.dialogId != 0) {
            if (lowerText.startsWith(ComponentFactory.prefix0.getText(DialogManager.dialogId, (byte) 125))) {
                channel = 0;
                text = text.substring(ComponentFactory.prefix0.getText(DialogManager.dialogId, (byte) 125).length());
            } else if (lowerText.startsWith(ComponentFactory.prefix1.getText(DialogManager.dialogId, (byte) 125))) {
                channel = 1;
                text = text.substring(ComponentFactory.prefix1.getText(DialogManager.dialogId, (byte) 125).length());
            } else if (lowerText.startsWith(ComponentFactory.prefix2.getText(DialogManager.dialogId, (byte) 127))) {
                channel = 2;
                text = text.substring(ComponentFactory.prefix2.getText(DialogManager.dialogId, (byte) 126).length());
            } else if (lowerText.startsWith(ComponentFactory.prefix3.getText(DialogManager.dialogId, (byte) 127))) {
                channel = 3;
                text = text.substring(ComponentFactory.prefix3.getText(DialogManager.dialogId, (byte) 125).length());
            } else if (lowerText.startsWith(ComponentFactory.prefix4.getText(DialogManager.dialogId, (byte) 125))) {
                channel = 4;
                text = text.substring(ComponentFactory.prefix4.getText(DialogManager.dialogId, (byte) 126).length());
            } else if (lowerText.startsWith(ComponentFactory.prefix5.getText(DialogManager.dialogId, (byte) 126))) {
                channel = 5;
                text = text.substring(ComponentFactory.prefix5.getText(DialogManager.dialogId, (byte) 125).length());
            } else if (lowerText.startsWith(ComponentFactory.prefix6.getText(DialogManager.dialogId, (byte) 127))) {
                channel = 6;
                text = text.substring(ComponentFactory.prefix6.getText(DialogManager.dialogId, (byte) 125).length());
            } else if (lowerText.startsWith(ComponentFactory.prefix7.getText(DialogManager.dialogId, (byte) 127))) {
                channel = 7;
                text = text.substring(ComponentFactory.prefix7.getText(DialogManager.dialogId, (byte) 127).length());
            } else if (lowerText.startsWith(ComponentFactory.prefix8.getText(DialogManager.dialogId, (byte) 127))) {
                channel = 8;
                text = text.substring(ComponentFactory.prefix8.getText(DialogManager.dialogId, (byte) 126).length());
            } else if (lowerText.startsWith(ComponentFactory.prefix9.getText(DialogManager.dialogId, (byte) 126))) {
                channel = 9;
                text = text.substring(ComponentFactory.prefix9.getText(DialogManager.dialogId, (byte) 127).length());
            } else if (lowerText.startsWith(ComponentFactory.prefix10.getText(DialogManager.dialogId, (byte) 125))) {
                channel = 10;
                text = text.substring(ComponentFactory.prefix10.getText(DialogManager.dialogId, (byte) 127).length());
            } else if (lowerText.startsWith(ComponentFactory.prefix11.getText(DialogManager.dialogId, (byte) 126))) {
                channel = 11;
                text = text.substring(ComponentFactory.prefix11.getText(DialogManager.dialogId, (byte) 127).length());
            }
        }
        // Effect prefixes are checked on whatever remains after the channel prefix, again
        // lower-cased only for matching, giving type 1 to 5, or 0 when none matches. A text with a
        // channel prefix followed by an effect prefix has both stripped and sends both codes.
        String lowerRest = text.toLowerCase();
        int type = 0;
        if (lowerRest.startsWith(ComponentFactory.prefix12.getText(0, (byte) 126))) {
            type = 1;
            text = text.substring(ComponentFactory.prefix12.getText(0, (byte) 127).length());
        } else if (lowerRest.startsWith(ComponentFactory.prefix13.getText(0, (byte) 126))) {
            type = 2;
            text = text.substring(ComponentFactory.prefix13.getText(0, (byte) 127).length());
        } else if (lowerRest.startsWith(ComponentFactory.prefix14.getText(0, (byte) 125))) {
            type = 3;
            text = text.substring(ComponentFactory.prefix14.getText(0, (byte) 127).length());
        } else if (lowerRest.startsWith(ComponentFactory.prefix15.getText(0, (byte) 125))) {
            type = 4;
            text = text.substring(ComponentFactory.prefix15.getText(0, (byte) 125).length());
        } else if (lowerRest.startsWith(ComponentFactory.prefix16.getText(0, (byte) 127))) {
            type = 5;
            text = text.substring(ComponentFactory.prefix16.getText(0, (byte) 127).length());
        } else if (DialogManager.dialogId != 0) {
            if (lowerRest.startsWith(ComponentFactory.prefix12.getText(DialogManager.dialogId, (byte) 125))) {
                type = 1;
                text = text.substring(ComponentFactory.prefix12.getText(DialogManager.dialogId, (byte) 125).length());
            } else if (lowerRest.startsWith(ComponentFactory.prefix13.getText(DialogManager.dialogId, (byte) 126))) {
                type = 2;
                text = text.substring(ComponentFactory.prefix13.getText(DialogManager.dialogId, (byte) 126).length());
            } else if (lowerRest.startsWith(ComponentFactory.prefix14.getText(DialogManager.dialogId, (byte) 126))) {
                type = 3;
                text = text.substring(ComponentFactory.prefix14.getText(DialogManager.dialogId, (byte) 126).length());
            } else if (lowerRest.startsWith(ComponentFactory.prefix15.getText(DialogManager.dialogId, (byte) 125))) {
                type = 4;
                text = text.substring(ComponentFactory.prefix15.getText(DialogManager.dialogId, (byte) 125).length());
            } else if (lowerRest.startsWith(ComponentFactory.prefix16.getText(DialogManager.dialogId, (byte) 127))) {
                type = 5;
                text = text.substring(ComponentFactory.prefix16.getText(DialogManager.dialogId, (byte) 126).length());
            }
        }
        // The packet is a zero placeholder, then channel, type and the text written by
        // MiscUtils.writeString. The byte count since the placeholder, 2 plus the bytes of the
        // text, is passed to writeLengthByte.
        pendingCount++;
        ItemSlotRenderer.showMessage((byte) 118, ObjectEntry.entryName);
        Output.stream.writeByte((byte) -82, 0);
        int before = Output.stream.position;
        Output.stream.writeByte((byte) -82, channel);
        Output.stream.writeByte((byte) -82, type);
        MiscUtils.writeString(Output.stream, text, true);
        Output.stream.writeLengthByte(-12951, Output.stream.position - before);
    }

	/**
	 * Copies the event's arguments into intArgs/labels, replacing sentinel values with
	 * the matching event fields, then executes the script.
	 *
	 * @param actionEvent2 the event describing the script and its pre-bound args
	 * @param flags        value passed through to executeScript
	 */
	private static final void loadScriptArgs(ActionEvent2 actionEvent2, int flags) {
		// arguments[0] must be an Integer script id. The remaining entries fill the locals in
		// order, Integers into intArgs and Strings into labels, each with its own counter, and
		// entries of any other type are skipped. The event must not carry more Integers than the
		// script's tileX or more Strings than its mode; otherwise the store throws here, outside
		// executeScript's error handling.
		Object[] actionEventArgs = actionEvent2.arguments;
		// A null load drops the event without running anything.
		WidgetPanel widgetPanel = Cp1252Cache.loadOrDecode(-122, ((Integer) actionEventArgs[0]).intValue());
		if (widgetPanel == null) {
			return;
		}

		intArgs = new int[widgetPanel.tileX];
		int intArgsIndex = 0;
		labels = new String[widgetPanel.mode];
		int stringArgsIndex = 0;

		for (int argIndex = 1; argIndex < actionEventArgs.length; ++argIndex) {
			int intArgument;
			if (actionEventArgs[argIndex] instanceof Integer) {
				intArgument = ((Integer) actionEventArgs[argIndex]).intValue();
				// The sentinels are nine consecutive values just above Integer.MIN_VALUE, from
				// MIN_VALUE + 1 to MIN_VALUE + 9. In order they become mouse x, mouse y, the
				// source's modelKey, opIndex, the source's heightClass, the target's modelKey, the
				// target's heightClass, keyCode and keyChar. A missing source or target gives -1.
				// Any other value passes through unchanged.
				if (intArgument == -2147483647) {
					intArgument = actionEvent2.mouseX;
				}

				if (intArgument == -2147483646) {
					intArgument = actionEvent2.mouseY;
				}

				if (intArgument == -2147483645) {
					intArgument = actionEvent2.source != null ? actionEvent2.source.modelKey : -1;
				}

				if (intArgument == -2147483644) {
					intArgument = actionEvent2.opIndex;
				}

				if (intArgument == -2147483643) {
					intArgument = actionEvent2.source != null ? actionEvent2.source.heightClass : -1;
				}

				if (intArgument == -2147483642) {
					intArgument = actionEvent2.target != null ? actionEvent2.target.modelKey : -1;
				}

				if (intArgument == -2147483641) {
					intArgument = actionEvent2.target != null ? actionEvent2.target.heightClass : -1;
				}

				if (intArgument == -2147483640) {
					intArgument = actionEvent2.keyCode;
				}

				if (intArgument == -2147483639) {
					intArgument = actionEvent2.keyChar;
				}

				intArgs[intArgsIndex++] = intArgument;
			} else if (actionEventArgs[argIndex] instanceof String) {
				String string = (String) actionEventArgs[argIndex];
				// Sentinel: event_opbase is replaced by the event's op base
				if (string.equals("event_opbase")) {
					string = actionEvent2.opBase;
				}

				labels[stringArgsIndex++] = string;
			}
		}

		// depth is set before execution so that opcode 1927 inside this run queues its events one
		// level deeper.
		depth = actionEvent2.scriptDepth;

		executeScript(widgetPanel, flags);
	}

	/**
	 * Moves the definition with the given id to the front of its group's array,
	 * copying the group's original array on first use.
	 */
	private static final void promoteCacheEntry(int id) {
		// Reached through opcode 203. Unknown ids return quietly. The order array for the group id
		// >>> 16 is created on first use as a copy of the group's component array, so reordering
		// never touches ModelBuilder.modelData itself.
		ObjectDefinition objectDefinition = ComponentLookup.find(id, (byte) 71);
		if (objectDefinition == null) {
			return;
		}

		// The group is the high 16 bits of the id: 327683, which is (5 << 16) | 3, belongs to
		// group 5.
		int classId = id >>> 16;
		ObjectDefinition[] definitions = ComponentOrder.orders[classId];
		if (definitions == null) {
			ObjectDefinition[] original = ModelBuilder.modelData[classId];
			int length = original.length;
			definitions = ComponentOrder.orders[classId] = new ObjectDefinition[length];
			ArrayUtil.copy(original, 0, definitions, 0, original.length);
		}

		int handler;
		// An identity search in order; a component missing from the copy leaves the order
		// untouched.
		for (handler = 0; handler < definitions.length; ++handler) {
			if (definitions[handler] == objectDefinition) {
				break;
			}
		}

		if (handler >= definitions.length) {
			return;
		}

		// Shifting the first handler entries up by one and writing the component at index 0 moves
		// it to the front. For the order A, B, C, D with C at index 2, the result is C, A, B, D.
		ArrayUtil.copy(definitions, 0, definitions, 1, handler);
		definitions[0] = objectDefinition;
	}

	/** Does nothing. */
	static final void reset() {
	}

	/** Runs the event's script with the default flags value. */
	static final void loadScript(ActionEvent2 actionEvent2) {
		// Events get the same 200000-instruction budget as widget scripts.
		loadScriptArgs(actionEvent2, 200000);
	}

	/** Formats a day number (days since epoch minus 11745) as d-Mon-yyyy. */
	private static final String formatDate(int days) {
		// Adding 11745 turns the day number back into days since the Unix epoch. Day 1 gives (1 +
		// 11745) * 86400000 = 1014854400000 ms. The date is read in the Calendar's default zone;
		// fields 5, 2 and 1 are DAY_OF_MONTH, MONTH (0-based, which is why it indexes monthNames)
		// and YEAR. Days are not zero-padded. Opcode 6301 produces day numbers on the same scale.
		calendar.setTime(new Date(((long) days + 11745L) * 86400000L));
		int day = calendar.get(5);
		int month = calendar.get(2);
		int year = calendar.get(1);
		return new StringBuffer(String.valueOf(day)).append("-").append(monthNames[month]).append("-").append(year).toString();
	}

    /**
     * Handles opcodes 100 to 4999 by range. Below 300 it creates, finds, deletes and reorders
     * components, and 403 to 410 change appearance through lastTexture. 1000 to 1499 set
     * properties and 1500 to 1899 read them on the slot chosen by active. The same opcodes plus
     * 1000 (2000 to 2499 and 2500 to 2899) first pop a component id. 3100 and above cover client
     * actions, state queries, config lookups, arithmetic and text. Unknown opcodes throw
     * IllegalStateException.
     */
    private static final void executeOpcode(int opcode, boolean active) {
        if (opcode < 300) {
            if (opcode == 100) {
                // Opcode 100 creates a dynamic child. It pops the parent id, the type and the
                // child index, and type 0 is rejected. The child array grows to index + 1 when
                // needed, copying the existing children. Children must be added without gaps:
                // index 3 needs index 2 to be present, otherwise it throws "Gap at:2".
                intStackPointer -= 3;
                int slot = intStack[intStackPointer];
                int typeId = intStack[intStackPointer + 1];
                int group = intStack[intStackPointer + 2];
                if (typeId == 0) {
                    throw new RuntimeException();
                }
                ObjectDefinition obj = ComponentLookup.find(slot, (byte) 71);
                if (obj.childDefs == null) {
                    obj.childDefs = new ObjectDefinition[group + 1];
                }
                if (group >= obj.childDefs.length) {
                    ObjectDefinition[] arr = new ObjectDefinition[group + 1];
                    for (int i = 0; i < obj.childDefs.length; i++) {
                        arr[i] = obj.childDefs[i];
                    }
                    obj.childDefs = arr;
                }
                if (group > 0 && obj.childDefs[group - 1] == null) {
                    throw new RuntimeException((new StringBuilder()).append("Gap at:").append(group - 1).toString());
                }
                // The child shares its parent's modelKey and records its own index in heightClass.
                // That index marks it as dynamic: static components keep heightClass -1, which
                // opcode 101 refuses to delete.
                ObjectDefinition def = new ObjectDefinition();
                def.flags = typeId;
                def.mapFunction = def.modelKey = obj.modelKey;
                def.heightClass = group;
                obj.childDefs[group] = def;
                // The new child becomes the chosen slot, so the property opcodes that follow act
                // on it.
                if (active) {
                    activeComponent = def;
                } else {
                    currentWidget = def;
                }
                CollisionBox.markVisible(obj, 0);
            } else if (opcode == 101) {
                // Opcode 101 deletes the slot's component by nulling its entry in the parent's
                // child array, with the parent found through the shared modelKey. Later children
                // keep their indexes, so the deletion leaves a gap, and opcode 2703's count stops
                // at that gap.
                ObjectDefinition definition = active ? activeComponent : currentWidget;
                if (definition.heightClass == -1) {
                    if (active) {
                        throw new RuntimeException("Tried to .cc_delete static .active-component!");
                    } else {
                        throw new RuntimeException("Tried to cc_delete static active-component!");
                    }
                }
                ObjectDefinition obj = ComponentLookup.find(definition.modelKey, (byte) 71);
                obj.childDefs[definition.heightClass] = null;
                CollisionBox.markVisible(obj, 0);
            } else if (opcode == 102) {
                // Opcode 102 pops a component id and drops all of its dynamic children at once.
                ObjectDefinition obj = ComponentLookup.find(intStack[--intStackPointer], (byte) 71);
                obj.childDefs = null;
                CollisionBox.markVisible(obj, 0);
            } else if (opcode == 200) {
                // Opcode 200 pops a component id and a child index. If the child exists it pushes
                // 1 and points the slot at the child; otherwise it pushes 0 and leaves the slot as
                // it was. An index of -1 always gives 0.
                intStackPointer -= 2;
                int id = intStack[intStackPointer];
                int index = intStack[intStackPointer + 1];
                ObjectDefinition def = ComponentLookup.find(id, -1, index);
                if (def == null || index == -1) {
                    intStack[intStackPointer++] = 0;
                } else {
                    intStack[intStackPointer++] = 1;
                    if (active) {
                        activeComponent = def;
                    } else {
                        currentWidget = def;
                    }
                }
            } else if (opcode == 201) {
                // Opcode 201 does the same for a plain component id.
                ObjectDefinition obj = ComponentLookup.find(intStack[--intStackPointer], (byte) 71);
                if (obj != null) {
                    intStack[intStackPointer++] = 1;
                    if (active) {
                        activeComponent = obj;
                    } else {
                        currentWidget = obj;
                    }
                } else {
                    intStack[intStackPointer++] = 0;
                }
            } else if (opcode == 202) {
                // Opcode 202 moves a component to the end of its group's order, and opcode 203
                // moves it to the front.
                moveComponentToTop(intStack[--intStackPointer]);
            } else if (opcode == 203) {
                promoteCacheEntry(intStack[--intStackPointer]);
            } else {
                throw new IllegalStateException(String.valueOf(opcode));
            }
        } else if (opcode < 500) {
            if (opcode == 403) {
                // Opcode 403 pops a value to look for and an amount. The value is searched first
                // in LookupTables.ids and then in SceneManager.sizes. The first hit's index goes
                // to setSlotBits, with a different first argument for each table, and the opcode
                // ends. A value found in neither table changes nothing.
                intStackPointer -= 2;
                int source = intStack[intStackPointer];
                int amount = intStack[intStackPointer + 1];
                for (int i = 0; i < LookupTables.ids.length; i++) {
                    if (LookupTables.ids[i] == source) {
                        MipmapGenerator.lastTexture.modelData.setSlotBits(98, amount, i, CodecWrapper.textureCache);
                        return;
                    }
                }
                for (int i = 0; i < SceneManager.sizes.length; i++) {
                    if (SceneManager.sizes[i] == source) {
                        MipmapGenerator.lastTexture.modelData.setSlotBits(116, amount, i, CodecWrapper.textureCache);
                        return;
                    }
                }
            } else if (opcode == 404) {
                // Opcode 404 pops two indexes and passes them to setPair in the order they were
                // pushed.
                intStackPointer -= 2;
                int firstIndex = intStack[intStackPointer];
                int secondIndex = intStack[intStackPointer + 1];
                MipmapGenerator.lastTexture.modelData.setPair((byte) 96, firstIndex, secondIndex);
            } else if (opcode == 410) {
                // Opcode 410 treats any nonzero value as true.
                boolean enabled = intStack[--intStackPointer] != 0;
                MipmapGenerator.lastTexture.modelData.setAlternate((byte) 88, enabled);
            } else {
                throw new IllegalStateException(String.valueOf(opcode));
            }
        }
        else if ((opcode < 1000 || opcode >= 1100) && (opcode < 2000 || opcode >= 2100)) {
            if ((opcode < 1100 || opcode >= 1200) && (opcode < 2100 || opcode >= 2200)) {
                if ((opcode < 1200 || opcode >= 1300) && (opcode < 2200 || opcode >= 2300)) {
                    if ((opcode < 1300 || opcode >= 1400) && (opcode < 2300 || opcode >= 2400)) {
                        if ((opcode < 1400 || opcode >= 1500) && (opcode < 2400 || opcode >= 2500)) {
                            // Opcodes 1500 to 1506 push fields of the slot component. 1506 pushes
                            // the modelKey of the definition ColorTable2 links it to, or -1 when
                            // there is none.
                            if (opcode < 1600) {
                                ObjectDefinition definition = active ? activeComponent : currentWidget;
                                if (opcode == 1500) {
                                    intStack[intStackPointer++] = definition.previewIndex;
                                } else if (opcode == 1501) {
                                    intStack[intStackPointer++] = definition.lightLevel;
                                } else if (opcode == 1502) {
                                    intStack[intStackPointer++] = definition.ruleIndex;
                                } else if (opcode == 1503) {
                                    intStack[intStackPointer++] = definition.brightness;
                                } else if (opcode == 1504) {
                                    intStack[intStackPointer++] = definition.castsShadow ? 1 : 0;
                                } else if (opcode == 1505) {
                                    intStack[intStackPointer++] = definition.mapFunction;
                                } else if (opcode == 1506) {
                                    ObjectDefinition def = ColorTable2.findLinkedDefinition(0, definition);
                                    intStack[intStackPointer++] = def == null ? -1 : def.modelKey;
                                } else {
                                    throw new IllegalStateException(String.valueOf(opcode));
                                }
                            } else if (opcode < 1700) {
                                // Opcodes 1600 to 1614 read more fields of the slot component;
                                // 1602 pushes a string and 1613 reads a parameter by id.
                                ObjectDefinition definition = active ? activeComponent : currentWidget;
                                if (opcode == 1600) {
                                    intStack[intStackPointer++] = definition.rotationValue;
                                } else if (opcode == 1601) {
                                    intStack[intStackPointer++] = definition.tagCount;
                                } else if (opcode == 1602) {
                                    stringStack[stringStackPointer++] = definition.title;
                                } else if (opcode == 1603) {
                                    intStack[intStackPointer++] = definition.extraTint;
                                } else if (opcode == 1604) {
                                    intStack[intStackPointer++] = definition.ambientTint;
                                } else if (opcode == 1605) {
                                    intStack[intStackPointer++] = definition.viewRange;
                                } else if (opcode == 1606) {
                                    intStack[intStackPointer++] = definition.depthValue;
                                } else if (opcode == 1607) {
                                    intStack[intStackPointer++] = definition.heightOffset;
                                } else if (opcode == 1608) {
                                    intStack[intStackPointer++] = definition.sizeY;
                                } else if (opcode == 1609) {
                                    intStack[intStackPointer++] = definition.spawnLevel;
                                } else if (opcode == 1610) {
                                    intStack[intStackPointer++] = definition.clipFlags;
                                } else if (opcode == 1611) {
                                    intStack[intStackPointer++] = definition.seqIndex2;
                                } else if (opcode == 1612) {
                                    intStack[intStackPointer++] = definition.modelId;
                                } else if (opcode == 1613) {
                                    // Opcode 1613 looks up the parameter id in
                                    // ByteSprite.activeScene. A string-typed parameter pushes a
                                    // string, passing the entry's label along; any other pushes an
                                    // int, passing the entry's value along.
                                    int index = intStack[--intStackPointer];
                                    EntityDefinition entry = ByteSprite.activeScene.get(index, -3934);
                                    if (entry.isString(-123)) {
                                        stringStack[stringStackPointer++] = definition.getStringParam(entry.label, index, 10827);
                                    } else {
                                        intStack[intStackPointer++] = definition.getIntParam((byte) -48, index, entry.value);
                                    }
                                } else if (opcode == 1614) {
                                    intStack[intStackPointer++] = definition.clipType;
                                } else {
                                    throw new IllegalStateException(String.valueOf(opcode));
                                }
                            } else if (opcode < 1800) {
                                ObjectDefinition definition = active ? activeComponent : currentWidget;
                                if (opcode == 1700) {
                                    // Opcode 1700 pushes varbitIndex. 1701 pushes animFlags only
                                    // while varbitIndex is set, which matches the 1200-range
                                    // setters that reset varbitIndex to -1 when clearing. 1702
                                    // pushes the child index, which is -1 for static components.
                                    intStack[intStackPointer++] = definition.varbitIndex;
                                } else if (opcode == 1701) {
                                    if (definition.varbitIndex != -1) {
                                        intStack[intStackPointer++] = definition.animFlags;
                                    } else {
                                        intStack[intStackPointer++] = 0;
                                    }
                                } else if (opcode == 1702) {
                                    intStack[intStackPointer++] = definition.heightClass;
                                } else {
                                    throw new IllegalStateException(String.valueOf(opcode));
                                }
                            } else if (opcode < 1900) {
                                ObjectDefinition definition = active ? activeComponent : currentWidget;
                                if (opcode == 1800) {
                                    // Opcode 1800 pushes the flags of the component's settings
                                    // from client.getComponentSettings.
                                    intStack[intStackPointer++] = client.getComponentSettings(definition).getFlags(false);
                                } else if (opcode == 1801) {
                                    // Opcode 1801 takes a 1-based action number, so 3 reads
                                    // actions[2]. A missing array, a number past its end or a null
                                    // entry pushes an empty string.
                                    int index = intStack[--intStackPointer];
                                    index--;
                                    if (definition.actions != null && index < definition.actions.length &&
                                            definition.actions[index] != null) {
                                        stringStack[stringStackPointer++] = definition.actions[index];
                                    } else {
                                        stringStack[stringStackPointer++] = "";
                                    }
                                } else if (opcode == 1802) {
                                    // Opcode 1802 turns a null description into an empty string.
                                    if (definition.description == null) {
                                        stringStack[stringStackPointer++] = "";
                                    } else {
                                        stringStack[stringStackPointer++] = definition.description;
                                    }
                                } else {
                                    throw new IllegalStateException(String.valueOf(opcode));
                                }
                            } else if (opcode >= 2000 && (opcode < 2900 || opcode >= 3000)) {
                                if (opcode < 2600) {
                                    // Opcodes 2500 to 2506 mirror 1500 to 1506 but pop a component
                                    // id instead of using a slot.
                                    ObjectDefinition definition = ComponentLookup
                                            .find(intStack[--intStackPointer], (byte) 71);
                                    if (opcode == 2500) {
                                        intStack[intStackPointer++] = definition.previewIndex;
                                    } else if (opcode == 2501) {
                                        intStack[intStackPointer++] = definition.lightLevel;
                                    } else if (opcode == 2502) {
                                        intStack[intStackPointer++] = definition.ruleIndex;
                                    } else if (opcode == 2503) {
                                        intStack[intStackPointer++] = definition.brightness;
                                    } else if (opcode == 2504) {
                                        intStack[intStackPointer++] = definition.castsShadow ? 1 : 0;
                                    } else if (opcode == 2505) {
                                        intStack[intStackPointer++] = definition.mapFunction;
                                    } else if (opcode == 2506) {
                                        ObjectDefinition def = ColorTable2.findLinkedDefinition(0, definition);
                                        intStack[intStackPointer++] = def == null ? -1 : def.modelKey;
                                    } else {
                                        throw new IllegalStateException(String.valueOf(opcode));
                                    }
                                } else if (opcode < 2700) {
                                    // Opcodes 2600 to 2613 mirror the 1600 range by id; here 2613
                                    // pushes clipType, the field that 1614 reads on a slot.
                                    ObjectDefinition definition = ComponentLookup
                                            .find(intStack[--intStackPointer], (byte) 71);
                                    if (opcode == 2600) {
                                        intStack[intStackPointer++] = definition.rotationValue;
                                    } else if (opcode == 2601) {
                                        intStack[intStackPointer++] = definition.tagCount;
                                    } else if (opcode == 2602) {
                                        stringStack[stringStackPointer++] = definition.title;
                                    } else if (opcode == 2603) {
                                        intStack[intStackPointer++] = definition.extraTint;
                                    } else if (opcode == 2604) {
                                        intStack[intStackPointer++] = definition.ambientTint;
                                    } else if (opcode == 2605) {
                                        intStack[intStackPointer++] = definition.viewRange;
                                    } else if (opcode == 2606) {
                                        intStack[intStackPointer++] = definition.depthValue;
                                    } else if (opcode == 2607) {
                                        intStack[intStackPointer++] = definition.heightOffset;
                                    } else if (opcode == 2608) {
                                        intStack[intStackPointer++] = definition.sizeY;
                                    } else if (opcode == 2609) {
                                        intStack[intStackPointer++] = definition.spawnLevel;
                                    } else if (opcode == 2610) {
                                        intStack[intStackPointer++] = definition.clipFlags;
                                    } else if (opcode == 2611) {
                                        intStack[intStackPointer++] = definition.seqIndex2;
                                    } else if (opcode == 2612) {
                                        intStack[intStackPointer++] = definition.modelId;
                                    } else if (opcode == 2613) {
                                        intStack[intStackPointer++] = definition.clipType;
                                    } else {
                                        throw new IllegalStateException(String.valueOf(opcode));
                                    }
                                } else if (opcode < 2800) {
                                    // Opcodes 2700 and 2701 mirror 1700 and 1701 by id.
                                    if (opcode == 2700) {
                                        ObjectDefinition definition = ComponentLookup
                                                .find(intStack[--intStackPointer], (byte) 71);
                                        intStack[intStackPointer++] = definition.varbitIndex;
                                    } else if (opcode == 2701) {
                                        ObjectDefinition defition = ComponentLookup
                                                .find(intStack[--intStackPointer], (byte) 71);
                                        if (defition.varbitIndex != -1) {
                                            intStack[intStackPointer++] = defition.animFlags;
                                        } else {
                                            intStack[intStackPointer++] = 0;
                                        }
                                    } else if (opcode == 2702) {
                                        // Opcode 2702 pushes 1 when voiceCache holds an entry
                                        // under the popped key.
                                        Helper cacheEntry = (Helper) MidiSynth.voiceCache
                                                .get(18, intStack[--intStackPointer]);
                                        if (cacheEntry != null) {
                                            intStack[intStackPointer++] = 1;
                                        } else {
                                            intStack[intStackPointer++] = 0;
                                        }
                                    } else if (opcode == 2703) {
                                        // Opcode 2703 counts dynamic children up to the first
                                        // null, so a child deleted by opcode 101 ends the count
                                        // even when later children exist. Children at indexes 0, 1
                                        // and 3 give a count of 2.
                                        ObjectDefinition def = ComponentLookup
                                                .find(intStack[--intStackPointer], (byte) 71);
                                        if (def.childDefs == null) {
                                            intStack[intStackPointer++] = 0;
                                        } else {
                                            int count = def.childDefs.length;
                                            for (int i = 0; i < def.childDefs.length; i++) {
                                                if (def.childDefs[i] == null) {
                                                    count = i;
                                                    break;
                                                }
                                            }
                                            intStack[intStackPointer++] = count;
                                        }
                                    } else if (opcode == 2704 || opcode == 2705) {
                                        // Opcodes 2704 and 2705 both pop a key and an id, and push
                                        // 1 only when voiceCache's entry for the key has that
                                        // linkedId.
                                        intStackPointer -= 2;
                                        int index = intStack[intStackPointer];
                                        int uid = intStack[intStackPointer + 1];
                                        Helper cacheEntry = (Helper) MidiSynth.voiceCache.get(57, index);
                                        if (cacheEntry != null && cacheEntry.linkedId == uid) {
                                            intStack[intStackPointer++] = 1;
                                        } else {
                                            intStack[intStackPointer++] = 0;
                                        }
                                    } else {
                                        throw new IllegalStateException(String.valueOf(opcode));
                                    }
                                } else if (opcode < 2900) {
                                    ObjectDefinition definition = ComponentLookup
                                            .find(intStack[--intStackPointer], (byte) 71);
                                    if (opcode == 2800) {
                                        intStack[intStackPointer++] = client.getComponentSettings(definition).getFlags(false);
                                    } else if (opcode == 2801) {
                                        int id = intStack[--intStackPointer];
                                        id--;
                                        if (definition.actions != null && id < definition.actions.length &&
                                                definition.actions[id] != null) {
                                            stringStack[stringStackPointer++] = definition.actions[id];
                                        } else {
                                            stringStack[stringStackPointer++] = "";
                                        }
                                    } else if (opcode == 2802) {
                                        if (definition.description == null) {
                                            stringStack[stringStackPointer++] = "";
                                        } else {
                                            stringStack[stringStackPointer++] = definition.description;
                                        }
                                    } else {
                                        throw new IllegalStateException(String.valueOf(opcode));
                                    }
                                } else if (opcode < 3200) {
                                    // Opcodes 3100 to 3114 are client actions; 3100 pops a string
                                    // and passes it to logMessage.
                                    if (opcode == 3100) {
                                        InterfaceMessageDispatcher
                                                .logMessage(stringStack[--stringStackPointer], (byte) -44);
                                    } else if (opcode == 3101) {
                                        intStackPointer -= 2;
                                        // Opcode 3101 passes its two popped values to updateTarget
                                        // in the reverse of their push order.
                                        ActorState.updateTarget(MipmapGenerator.lastTexture, intStack[intStackPointer + 1],
                                                intStack[intStackPointer], 0);
                                    } else if (opcode == 3103) {
                                        ObjectEntity.reset(-1, true);
                                    } else if (opcode == 3104) {
                                        // Opcode 3104 pops a name and sends its hash, or 0 when
                                        // checkName rejects the name. The packet is sent in both
                                        // cases.
                                        String name = stringStack[--stringStackPointer];
                                        int uid = 0;
                                        if (ResourceCache.checkName(name, (byte) -20)) {
                                            uid = ResourceCache6.hashName(name, 0);
                                        }
                                        gameState++;
                                        ItemSlotRenderer.showMessage((byte) 118, PacketIds.nameLookup);
                                        Output.stream.writeNameHash(-1, uid);
                                    } else if (opcode == 3105) {
                                        // Opcodes 3105 and 3106 each send a popped message,
                                        // preceded by a length one greater than its character
                                        // count.
                                        String message = stringStack[--stringStackPointer];
                                        chatCount++;
                                        ItemSlotRenderer.showMessage((byte) 118, TileSlot.chatPacket);
                                        Output.stream.writeLength((byte) -82, message.length() + 1);
                                        Output.stream.writeString(message, -128);
                                    } else if (opcode == 3106) {
                                        String message = stringStack[--stringStackPointer];
                                        clickY++;
                                        ItemSlotRenderer.showMessage((byte) 118, Tile.textPacket);
                                        Output.stream.writeLength((byte) -82, message.length() + 1);
                                        Output.stream.writeString(message, 40);
                                    } else if (opcode == 3107) {
                                        // Opcode 3107 pops the int before the string. The two live
                                        // on separate stacks, so order matters only within each
                                        // stack.
                                        int duration = intStack[--intStackPointer];
                                        String name = stringStack[--stringStackPointer];
                                        ClientConfig.apply(name, (byte) -128, duration);
                                    } else if (opcode == 3108) {
                                        intStackPointer -= 3;
                                        // Opcode 3108 pops three ints. The last one pushed is
                                        // looked up as the component id, and the first two are
                                        // passed as slot index and item id. Opcode 3109 does the
                                        // same on the slot component.
                                        int slotIndex = intStack[intStackPointer];
                                        int itemId = intStack[intStackPointer + 1];
                                        int count = intStack[intStackPointer + 2];
                                        MaterialSlot.assign(ComponentLookup.find(count, (byte) 71), slotIndex, itemId, 128);
                                    } else if (opcode == 3109) {
                                        intStackPointer -= 2;
                                        int slotIndex = intStack[intStackPointer];
                                        int itemId = intStack[intStackPointer + 1];
                                        MaterialSlot.assign(active ? activeComponent : currentWidget, slotIndex, itemId, 128);
                                    } else if (opcode == 3110) {
                                        // Opcode 3110 sends the popped id through writeId.
                                        int id = intStack[--intStackPointer];
                                        clickX++;
                                        ItemSlotRenderer.showMessage((byte) 118, RenderBuffers.idPacket);
                                        Output.stream.writeId(id, 1502242504);
                                    } else if (opcode == 3111) {
                                        intStackPointer -= 2;
                                        // Opcode 3111 pops a key and an id. If voiceCache already
                                        // holds the key, that entry is closed first, with the
                                        // first flag true when its linkedId differs from the new
                                        // id. The new entry is then opened with first argument 3,
                                        // the same type that opcode 3112 checks.
                                        int index = intStack[intStackPointer];
                                        int uid = intStack[intStackPointer + 1];
                                        Helper cacheEntry = (Helper) MidiSynth.voiceCache.get(57, index);
                                        if (cacheEntry != null) {
                                            GlTexture.close(cacheEntry.linkedId != uid, true, cacheEntry, -86);
                                        }
                                        MousePosition.open(3, (byte) 123, index, uid, true);
                                    } else if (opcode == 3112) {
                                        int index = intStack[--intStackPointer];
                                        // Opcode 3112 closes the entry under the popped key only
                                        // when its type is 3.
                                        Helper cacheEntry = (Helper) MidiSynth.voiceCache.get(53, index);
                                        if (cacheEntry != null && cacheEntry.type == 3) {
                                            GlTexture.close(true, true, cacheEntry, 74);
                                        }
                                    } else if (opcode == 3113) {
                                        String label = stringStack[--stringStackPointer];
                                        FileCache.interactWithNamed(0, label);
                                    } else if (opcode == 3114) {
                                        intStackPointer -= 2;
                                        // Opcode 3114 pops two ints and a string and adds an entry
                                        // with empty strings for the other three text fields.
                                        int id = intStack[intStackPointer];
                                        int objectType = intStack[intStackPointer + 1];
                                        String action = stringStack[--stringStackPointer];
                                        ObjectDefinition2.addEntry("", id, "", action, objectType, -122, "");
                                    } else {
                                        throw new IllegalStateException(String.valueOf(opcode));
                                    }
                                } else if (opcode < 3300) {
                                    if (opcode == 3200) {
                                        // Opcodes 3200 to 3207 forward stack values to helpers.
                                        // 3200 pops three values and calls trigger with 255 in the
                                        // second position. 3203 pops four and puts the fourth
                                        // there instead, so 3200 behaves like 3203 with a fourth
                                        // value of 255.
                                        intStackPointer -= 3;
                                        ClanSettings.trigger(
                                                true,
                                                255,
                                                intStack[intStackPointer],
                                                intStack[intStackPointer + 1],
                                                intStack[intStackPointer + 2]
                                        );
                                    } else if (opcode == 3201) {
                                        // Opcode 3201 submits the popped value with fixed 50 and
                                        // 255. Opcode 3204 passes the third pushed value where
                                        // 3201 has 50 and the second where it has 255.
                                        AsyncOutputBuffer.submit(0, intStack[--intStackPointer], 50, 255);
                                    } else if (opcode == 3202) {
                                        intStackPointer -= 2;
                                        // Opcode 3202 passes the first value, then 255, then the
                                        // second. Apart from the leading argument, it behaves like
                                        // 3205 with a third value of 255.
                                        ColorTable2.apply(
                                                -24,
                                                intStack[intStackPointer],
                                                255,
                                                intStack[intStackPointer + 1]
                                        );
                                    } else if (opcode == 3203) {
                                        intStackPointer -= 4;
                                        ClanSettings.trigger(
                                                true,
                                                intStack[intStackPointer + 3],
                                                intStack[intStackPointer],
                                                intStack[intStackPointer + 1],
                                                intStack[intStackPointer + 2]
                                        );
                                    } else if (opcode == 3204) {
                                        intStackPointer -= 3;
                                        AsyncOutputBuffer.submit(
                                                0,
                                                intStack[intStackPointer],
                                                intStack[intStackPointer + 2],
                                                intStack[intStackPointer + 1]
                                        );
                                    } else if (opcode == 3205) {
                                        intStackPointer -= 3;
                                        ColorTable2.apply(
                                                115,
                                                intStack[intStackPointer],
                                                intStack[intStackPointer + 2],
                                                intStack[intStackPointer + 1]
                                        );
                                    } else if (opcode == 3206) {
                                        intStackPointer -= 4;
                                        // Opcodes 3206 and 3207 pop four values and differ only in
                                        // the second argument, false or true. The values go to
                                        // queueEvent in the order first, third, fourth, second.
                                        EventDispatch.queueEvent(
                                                intStack[intStackPointer],
                                                false,
                                                intStack[intStackPointer + 2],
                                                false,
                                                intStack[intStackPointer + 3],
                                                intStack[intStackPointer + 1]
                                        );
                                    } else if (opcode == 3207) {
                                        intStackPointer -= 4;
                                        EventDispatch.queueEvent(
                                                intStack[intStackPointer],
                                                true,
                                                intStack[intStackPointer + 2],
                                                false,
                                                intStack[intStackPointer + 3],
                                                intStack[intStackPointer + 1]
                                        );
                                    } else {
                                        throw new IllegalStateException(String.valueOf(opcode));
                                    }
                                } else if (opcode < 3400) {
                                    if (opcode == 3300) {
                                        // Opcodes 3300 to 3347 push client state; 3300 pushes
                                        // GameClock.cycle.
                                        intStack[intStackPointer++] = GameClock.cycle;
                                    } else if (opcode == 3301) {
                                        // Opcodes 3301 to 3303 pop an index and an entity, pushed
                                        // in that order, and query with the last flag false.
                                        // Opcodes 3313 to 3315 run the same queries with that flag
                                        // true.
                                        intStackPointer -= 2;
                                        int index = intStack[intStackPointer];
                                        int entity = intStack[intStackPointer + 1];
                                        intStack[intStackPointer++] = SlotQuery.count(entity, index, -1, false);
                                    } else if (opcode == 3302) {
                                        intStackPointer -= 2;
                                        int index = intStack[intStackPointer];
                                        int entity = intStack[intStackPointer + 1];
                                        intStack[intStackPointer++] = ValueTable.getValueAt(entity, 0, index, false);
                                    } else if (opcode == 3303) {
                                        intStackPointer -= 2;
                                        int index = intStack[intStackPointer];
                                        int entity = intStack[intStackPointer + 1];
                                        intStack[intStackPointer++] = Input2.count(index, (byte) 105, entity, false);
                                    } else if (opcode == 3304) {
                                        int index = intStack[--intStackPointer];
                                        intStack[intStackPointer++] = DefinitionStore.definitions.get(25192, index).value;
                                    } else if (opcode == 3305) {
                                        int index = intStack[--intStackPointer];
                                        intStack[intStackPointer++] = SoundSettings.levels[index];
                                    } else if (opcode == 3306) {
                                        int index = intStack[--intStackPointer];
                                        intStack[intStackPointer++] = BaseEffect.values[index];
                                    } else if (opcode == 3307) {
                                        int index = intStack[--intStackPointer];
                                        intStack[intStackPointer++] = NoiseGenerator2.tempBuffer[index];
                                    } else if (opcode == 3308) {
                                        // Opcode 3308 packs the position as (plane << 28) + (x <<
                                        // 14) + y, where x and y are lastTexture's coordinates
                                        // shifted right by 9 and offset by the scene base. Plane 1
                                        // with x 3200 and y 3200 gives 268435456 + 52428800 + 3200
                                        // = 320867456. Opcodes 3309 to 3311 take x, plane and y
                                        // back out with the same shifts and 0x3fff masks.
                                        byte plane = MipmapGenerator.lastTexture.layerType;
                                        int mapX = (MipmapGenerator.lastTexture.colorValue >> 9) + WorldOrigin.baseX;
                                        int mapY = (MipmapGenerator.lastTexture.frameIndex >> 9) + ModelDecoder.releaseCount;
                                        intStack[intStackPointer++] = (plane << 28) + (mapX << 14) + mapY;
                                    } else if (opcode == 3309) {
                                        int packedTile = intStack[--intStackPointer];
                                        intStack[intStackPointer++] = packedTile >> 14 & 0x3fff;
                                    } else if (opcode == 3310) {
                                        int packedTile = intStack[--intStackPointer];
                                        intStack[intStackPointer++] = packedTile >> 28;
                                    } else if (opcode == 3311) {
                                        int packedTile = intStack[--intStackPointer];
                                        intStack[intStackPointer++] = packedTile & 0x3fff;
                                    } else if (opcode == 3312) {
                                        intStack[intStackPointer++] = ParticleEmitter.paused ? 1 : 0;
                                    } else if (opcode == 3313) {
                                        intStackPointer -= 2;
                                        int index = intStack[intStackPointer];
                                        int entity = intStack[intStackPointer + 1];
                                        intStack[intStackPointer++] = SlotQuery.count(entity, index, -1, true);
                                    } else if (opcode == 3314) {
                                        intStackPointer -= 2;
                                        int index = intStack[intStackPointer];
                                        int entity = intStack[intStackPointer + 1];
                                        intStack[intStackPointer++] = ValueTable.getValueAt(entity, 0, index, true);
                                    } else if (opcode == 3315) {
                                        intStackPointer -= 2;
                                        int index = intStack[intStackPointer];
                                        int entity = intStack[intStackPointer + 1];
                                        intStack[intStackPointer++] = Input2.count(index, (byte) 100, entity, true);
                                    } else if (opcode == 3316) {
                                        // Opcode 3316 pushes Input2.level only when it is at least
                                        // 2, and 0 otherwise.
                                        if (Input2.level >= 2) {
                                            intStack[intStackPointer++] = Input2.level;
                                        } else {
                                            intStack[intStackPointer++] = 0;
                                        }
                                    } else if (opcode == 3317) {
                                        intStack[intStackPointer++] = DisplayState.mode;
                                    } else if (opcode == 3318) {
                                        intStack[intStackPointer++] = ConfigStore.current.keyType;
                                    } else if (opcode == 3321) {
                                        intStack[intStackPointer++] = MonthNames.selected;
                                    } else if (opcode == 3322) {
                                        intStack[intStackPointer++] = DisplayParams.value;
                                    } else if (opcode == 3323) {
                                        // When ClientStage.value is between 5 and 9 inclusive,
                                        // 3323 pushes 1 and 3324 pushes the value itself; outside
                                        // that range both push 0.
                                        if (ClientStage.value >= 5 && ClientStage.value <= 9) {
                                            intStack[intStackPointer++] = 1;
                                        } else {
                                            intStack[intStackPointer++] = 0;
                                        }
                                    } else if (opcode == 3324) {
                                        if (ClientStage.value >= 5 && ClientStage.value <= 9) {
                                            intStack[intStackPointer++] = ClientStage.value;
                                        } else {
                                            intStack[intStackPointer++] = 0;
                                        }
                                    } else if (opcode == 3325) {
                                        intStack[intStackPointer++] = Tile.enabled ? 1 : 0;
                                    } else if (opcode == 3326) {
                                        intStack[intStackPointer++] = MipmapGenerator.lastTexture.statValue;
                                    } else if (opcode == 3327) {
                                        intStack[intStackPointer++] = MipmapGenerator.lastTexture.modelData.flipped ? 1 : 0;
                                    } else if (opcode == 3329) {
                                        intStack[intStackPointer++] = SessionState.flag ? 1 : 0;
                                    } else if (opcode == 3330) {
                                        int index = intStack[--intStackPointer];
                                        intStack[intStackPointer++] =
                                                HslColor.countUnset(index, false, 0);
                                    } else if (opcode == 3331) {
                                        intStackPointer -= 2;
                                        int index = intStack[intStackPointer];
                                        int entity = intStack[intStackPointer + 1];
                                        intStack[intStackPointer++] =
                                                Counters2.compute(0, false, entity, index, false);
                                    } else if (opcode == 3332) {
                                        intStackPointer -= 2;
                                        int index = intStack[intStackPointer];
                                        int entity = intStack[intStackPointer + 1];
                                        intStack[intStackPointer++] =
                                                Counters2.compute(0, false, entity, index, true);
                                    } else if (opcode == 3333) {
                                        intStack[intStackPointer++] = RenderBuffers.counter;
                                    } else if (opcode == 3335) {
                                        intStack[intStackPointer++] = DialogManager.dialogId;
                                    } else if (opcode == 3336) {
                                        intStackPointer -= 4;
                                        // Opcode 3336 pops four values and combines them as first
                                        // + (second << 14) + (third << 28) + fourth, so the first
                                        // and fourth both land in the low field that opcode 3311
                                        // reads.
                                        int packedTile = intStack[intStackPointer] +
                                                (intStack[intStackPointer + 1] << 14) + (intStack[intStackPointer + 2] << 28) +
                                                intStack[intStackPointer + 3];
                                        intStack[intStackPointer++] = packedTile;
                                    } else if (opcode == 3337) {
                                        intStack[intStackPointer++] = NetStatus.value;
                                    } else if (opcode == 3338) {
                                        intStack[intStackPointer++] = IdleTracker.get(-65536);
                                    } else if (opcode == 3339) {
                                        intStack[intStackPointer++] = LobbyState.active ? 1 : 0;
                                    } else if (opcode == 3340) {
                                        intStack[intStackPointer++] = ToggleState.enabled ? 1 : 0;
                                    } else if (opcode == 3341) {
                                        intStack[intStackPointer++] = UiUtil.flag ? 1 : 0;
                                    } else if (opcode == 3342) {
                                        // Opcodes 3342 and 3343 push the same resetState values
                                        // that loadScript reduces by the listener offset.
                                        intStack[intStackPointer++] = SceneLoc.resetState.getSavedFlags((byte) -124);
                                    } else if (opcode == 3343) {
                                        intStack[intStackPointer++] = SceneLoc.resetState.getFlags((byte) -25);
                                    } else if (opcode == 3344) {
                                        stringStack[stringStackPointer++] = BuildInfo.describe(true);
                                    } else if (opcode == 3345) {
                                        stringStack[stringStackPointer++] = LinkedNode2.getDisplayName(-21195);
                                    } else if (opcode == 3346) {
                                        intStack[intStackPointer++] = ClientStateProbe.classifyHost(2);
                                    } else if (opcode == 3347) {
                                        intStack[intStackPointer++] = StatusValues.current;
                                    } else {
                                        throw new IllegalStateException(String.valueOf(opcode));
                                    }
                                } else if (opcode < 3500) {
                                    if (opcode == 3400) {
                                        intStackPointer -= 2;
                                        // Opcodes 3400 to 3411 read config tables from
                                        // ConfigIndex.stores. 3400 pops a table and a key and
                                        // pushes the string value.
                                        int tableId = intStack[intStackPointer];
                                        int index = intStack[intStackPointer + 1];
                                        ConfigStore store = ConfigIndex.stores.get(32764, tableId);
                                        stringStack[stringStackPointer++] = store.getStringValue(62, index);
                                    } else if (opcode == 3408) {
                                        intStackPointer -= 4;
                                        // Opcode 3408 pops the expected key type, the value type,
                                        // the table and the key. It throws C3408-1 unless both
                                        // types match the table's. A value type of 's' yields a
                                        // string and any other yields an int.
                                        int id = intStack[intStackPointer];
                                        int t = intStack[intStackPointer + 1];
                                        int tableId = intStack[intStackPointer + 2];
                                        int index = intStack[intStackPointer + 3];
                                        ConfigStore c = ConfigIndex.stores
                                                .get(32764, tableId);
                                        if (c.keyType == id && c.valueType == t) {
                                            if (t == 's') {
                                                stringStack[stringStackPointer++] = c
                                                        .getStringValue(62, index);
                                            } else {
                                                intStack[intStackPointer++] = c.getIntField(index, true);
                                            }
                                        } else {
                                            throw new RuntimeException("C3408-1");
                                        }
                                    } else if (opcode == 3409) {
                                        intStackPointer -= 3;
                                        // Opcode 3409 pops the expected value type, a table and a
                                        // key hash, and pushes whether the table has that entry. A
                                        // table id of -1 throws C3409-2, and a value type other
                                        // than the table's throws C3409-1.
                                        int id = intStack[intStackPointer];
                                        int tableId = intStack[intStackPointer + 1];
                                        int keyHash = intStack[intStackPointer + 2];
                                        if (tableId == -1) {
                                            throw new RuntimeException("C3409-2");
                                        }
                                        ConfigStore c = ConfigIndex.stores
                                                .get(32764, tableId);
                                        if (c.valueType != id) {
                                            throw new RuntimeException("C3409-1");
                                        }
                                        intStack[intStackPointer++] = c.hasEntry(keyHash, (byte) 28) ? 1 : 0;
                                    } else if (opcode == 3410) {
                                        // Opcode 3410 is the string-key form: it pops the table id
                                        // before the key string and requires the table's value
                                        // type to be 's'.
                                        int id = intStack[--intStackPointer];
                                        String key = stringStack[--stringStackPointer];
                                        if (id == -1) {
                                            throw new RuntimeException("C3410-2");
                                        }
                                        ConfigStore c = ConfigIndex.stores
                                                .get(32764, id);
                                        if (c.valueType != 's') {
                                            throw new RuntimeException("C3410-1");
                                        }
                                        intStack[intStackPointer++] = c.containsKey(-4628, key) ? 1 : 0;
                                    } else if (opcode == 3411) {
                                        // Opcode 3411 pushes the table's entry count.
                                        int idx = intStack[--intStackPointer];
                                        ConfigStore c = ConfigIndex.stores.get(32764, idx);
                                        intStack[intStackPointer++] = c.table.size(-5643);
                                    } else {
                                        throw new IllegalStateException(String.valueOf(opcode));
                                    }
                                } else if (opcode < 3700) {
                                    if (opcode == 3600) {
                                        // Opcode 3600 pushes -2 while ListStatus.state is 0, -1
                                        // while it is 1, and otherwise the count held in
                                        // TileDrawer.resetTimer. The indexed reads that follow
                                        // require state 2 and an index below that count, and push
                                        // empty strings or 0 when either check fails.
                                        if (ListStatus.state == 0) {
                                            intStack[intStackPointer++] = -2;
                                        } else if (ListStatus.state == 1) {
                                            intStack[intStackPointer++] = -1;
                                        } else {
                                            intStack[intStackPointer++] = TileDrawer.resetTimer;
                                        }
                                    } else if (opcode == 3601) {
                                        int n = intStack[--intStackPointer];
                                        // Opcode 3601 always pushes two strings, the entry and its
                                        // note, so a script can pop a fixed pair even when the
                                        // index is rejected.
                                        if (ListStatus.state != 2 || n >= TileDrawer.resetTimer) {
                                            stringStack[stringStackPointer++] = "";
                                            stringStack[stringStackPointer++] = "";
                                        } else {
                                            stringStack[stringStackPointer++] = DisplayNames.primary[n];
                                            if (LookupTables.names[n] != null) {
                                                stringStack[stringStackPointer++] = LookupTables.names[n];
                                            } else {
                                                stringStack[stringStackPointer++] = "";
                                            }
                                        }
                                    } else if (opcode == 3602) {
                                        int n = intStack[--intStackPointer];
                                        if (ListStatus.state != 2 || n >= TileDrawer.resetTimer) {
                                            intStack[intStackPointer++] = 0;
                                        } else {
                                            intStack[intStackPointer++] = CacheArchive.values[n];
                                        }
                                    } else if (opcode == 3603) {
                                        int n = intStack[--intStackPointer];
                                        if (ListStatus.state != 2 || n >= TileDrawer.resetTimer) {
                                            intStack[intStackPointer++] = 0;
                                        } else {
                                            intStack[intStackPointer++] = EntryStats.values[n];
                                        }
                                    } else if (opcode == 3604) {
                                        String output = stringStack[--stringStackPointer];
                                        int messageType = intStack[--intStackPointer];
                                        MenuHandler.sendMessage(360, output, messageType);
                                    } else if (opcode == 3605) {
                                        String name = stringStack[--stringStackPointer];
                                        NodeLink.processNameCommand((byte) -33, name);
                                    } else if (opcode == 3606) {
                                        String message = stringStack[--stringStackPointer];
                                        Stats.submit(-30, message);
                                    } else if (opcode == 3607) {
                                        String name = stringStack[--stringStackPointer];
                                        VertexBuffer.validateName(4, false, name);
                                    } else if (opcode == 3608) {
                                        String name = stringStack[--stringStackPointer];
                                        CharPredicate.apply((byte) -126, name);
                                    } else if (opcode == 3609) {
                                        String message = stringStack[--stringStackPointer];
                                        // Strip a leading icon tag.
                                        if (message.startsWith("<img=0>") || message.startsWith("<img=1>")) {
                                            message = message.substring(7);
                                        }
                                        // substring(7) drops exactly the seven characters of
                                        // either tag, so FlagCheckD.check receives the bare name;
                                        // its answer is pushed as 1 or 0.
                                        intStack[intStackPointer++] = FlagCheckD.check(message, 50) ? 1 : 0;
                                    } else if (opcode == 3610) {
                                        int n = intStack[--intStackPointer];
                                        if (ListStatus.state != 2 || n >= TileDrawer.resetTimer) {
                                            stringStack[stringStackPointer++] = "";
                                        } else {
                                            stringStack[stringStackPointer++] = ResourceCache2.names[n];
                                        }
                                    } else if (opcode == 3611) {
                                        // Opcodes 3611 to 3615, 3626 and 3632 need
                                        // LoginSession.current. The indexed ones also need the
                                        // index to be below ScrollBarWidget.count; otherwise they
                                        // push an empty string or 0.
                                        if (LoginSession.current != null) {
                                            stringStack[stringStackPointer++] = NameCodec.format(21, LoginSession.current);
                                        } else {
                                            stringStack[stringStackPointer++] = "";
                                        }
                                    } else if (opcode == 3612) {
                                        if (LoginSession.current != null) {
                                            intStack[intStackPointer++] = ScrollBarWidget.count;
                                        } else {
                                            intStack[intStackPointer++] = 0;
                                        }
                                    } else if (opcode == 3613) {
                                        int n = intStack[--intStackPointer];
                                        if (LoginSession.current != null && n < ScrollBarWidget.count) {
                                            stringStack[stringStackPointer++] = ParticleEmitter.entries[n].label;
                                        } else {
                                            stringStack[stringStackPointer++] = "";
                                        }
                                    } else if (opcode == 3614) {
                                        int n = intStack[--intStackPointer];
                                        if (LoginSession.current != null && n < ScrollBarWidget.count) {
                                            intStack[intStackPointer++] = ParticleEmitter.entries[n].firstValue;
                                        } else {
                                            intStack[intStackPointer++] = 0;
                                        }
                                    } else if (opcode == 3615) {
                                        int n = intStack[--intStackPointer];
                                        if (LoginSession.current != null && n < ScrollBarWidget.count) {
                                            intStack[intStackPointer++] = ParticleEmitter.entries[n].secondValue;
                                        } else {
                                            intStack[intStackPointer++] = 0;
                                        }
                                    } else if (opcode == 3616) {
                                        intStack[intStackPointer++] = ResourceCache2.flags;
                                    } else if (opcode == 3617) {
                                        String s = stringStack[--stringStackPointer];
                                        ScreenNode.sendMessage(-28482, s);
                                    } else if (opcode == 3618) {
                                        intStack[intStackPointer++] = MapSceneLoader.pendingMode;
                                    } else if (opcode == 3619) {
                                        String message = stringStack[--stringStackPointer];
                                        Bzip2Decoder.sendMessage(message, 126);
                                    } else if (opcode == 3620) {
                                        NullInputStream.flushAll((byte) 68);
                                    } else if (opcode == 3621) {
                                        // Opcode 3621 pushes -1 while ListStatus.state is 0, and
                                        // ChannelList.count otherwise. Opcodes 3622 and 3633 check
                                        // their index against the same count, and 3622 always
                                        // pushes two strings.
                                        if (ListStatus.state == 0) {
                                            intStack[intStackPointer++] = -1;
                                        } else {
                                            intStack[intStackPointer++] = ChannelList.count;
                                        }
                                    } else if (opcode == 3622) {
                                        int n = intStack[--intStackPointer];
                                        if (ListStatus.state != 0 && n < ChannelList.count) {
                                            stringStack[stringStackPointer++] = ScaleFilter.labels[n];
                                            if (InputFlags.notes[n] != null) {
                                                stringStack[stringStackPointer++] = InputFlags.notes[n];
                                            } else {
                                                stringStack[stringStackPointer++] = "";
                                            }
                                        } else {
                                            stringStack[stringStackPointer++] = "";
                                            stringStack[stringStackPointer++] = "";
                                        }
                                    } else if (opcode == 3623) {
                                        String s = stringStack[--stringStackPointer];
                                        // Strip a leading icon tag.
                                        if (s.startsWith("<img=0>") || s.startsWith("<img=1>")) {
                                            s = s.substring(7);
                                        }
                                        intStack[intStackPointer++] = MenuManager.matchesKnownName(-113, s) ? 1 : 0;
                                    } else if (opcode == 3624) {
                                        int n = intStack[--intStackPointer];
                                        // Opcode 3624 checks ParticleEmitter.entries rather than
                                        // the login session, then compares that entry's name with
                                        // lastTexture.nameText, ignoring case.
                                        if (ParticleEmitter.entries != null && n < ScrollBarWidget.count &&
                                                ParticleEmitter.entries[n].name.equalsIgnoreCase(MipmapGenerator.lastTexture.nameText)) {
                                            intStack[intStackPointer++] = 1;
                                        } else {
                                            intStack[intStackPointer++] = 0;
                                        }
                                    } else if (opcode == 3625) {
                                        if (db.message != null) {
                                            stringStack[stringStackPointer++] = db.message;
                                        } else {
                                            stringStack[stringStackPointer++] = "";
                                        }
                                    } else if (opcode == 3626) {
                                        int n = intStack[--intStackPointer];
                                        if (LoginSession.current != null && n < ScrollBarWidget.count) {
                                            stringStack[stringStackPointer++] = ParticleEmitter.entries[n].extraLabel;
                                        } else {
                                            stringStack[stringStackPointer++] = "";
                                        }
                                    } else if (opcode == 3627) {
                                        int n = intStack[--intStackPointer];
                                        // Opcode 3627 also rejects a negative index before reading
                                        // the flag.
                                        if (ListStatus.state != 2 || n < 0 || n >= TileDrawer.resetTimer) {
                                            intStack[intStackPointer++] = 0;
                                        } else {
                                            intStack[intStackPointer++] = ObjectDefinition4.flags[n] ? 1 : 0;
                                        }
                                    } else if (opcode == 3628) {
                                        String s = stringStack[--stringStackPointer];
                                        // Strip a leading icon tag.
                                        if (s.startsWith("<img=0>") || s.startsWith("<img=1>")) {
                                            s = s.substring(7);
                                        }
                                        intStack[intStackPointer++] = NameIndex.lookup(0, s);
                                    } else if (opcode == 3629) {
                                        intStack[intStackPointer++] = ParticleEmitter.statusValue;
                                    } else if (opcode == 3630) {
                                        String name = stringStack[--stringStackPointer];
                                        VertexBuffer.validateName(4, true, name);
                                    } else if (opcode == 3631) {
                                        int n = intStack[--intStackPointer];
                                        intStack[intStackPointer++] = FrameTransform.states[n] ? 1 : 0;
                                    } else if (opcode == 3632) {
                                        int n = intStack[--intStackPointer];
                                        if (LoginSession.current != null && n < ScrollBarWidget.count) {
                                            stringStack[stringStackPointer++] = ParticleEmitter.entries[n].name;
                                        } else {
                                            stringStack[stringStackPointer++] = "";
                                        }
                                    } else if (opcode == 3633) {
                                        int n = intStack[--intStackPointer];
                                        if (ListStatus.state != 0 && n < ChannelList.count) {
                                            stringStack[stringStackPointer++] = CacheFile.names[n];
                                        } else {
                                            stringStack[stringStackPointer++] = "";
                                        }
                                    } else {
                                        throw new IllegalStateException(String.valueOf(opcode));
                                    }
                                } else if (opcode < 4000) {
                                    // Opcodes 3903 to 3913 read slot n of SlotTable. 3910 to 3913
                                    // turn getStatus into 1 or 0 for statuses 0, 2, 5 and 1
                                    // respectively.
                                    if (opcode == 3903) {
                                        int n = intStack[--intStackPointer];
                                        intStack[intStackPointer++] = SlotTable.slots[n].readValue((byte) -61);
                                    } else if (opcode == 3904) {
                                        int n = intStack[--intStackPointer];
                                        intStack[intStackPointer++] = SlotTable.slots[n].primaryValue;
                                    } else if (opcode == 3905) {
                                        int n = intStack[--intStackPointer];
                                        intStack[intStackPointer++] = SlotTable.slots[n].totalCount;
                                    } else if (opcode == 3906) {
                                        int n = intStack[--intStackPointer];
                                        intStack[intStackPointer++] = SlotTable.slots[n].doneCount;
                                    } else if (opcode == 3907) {
                                        int n = intStack[--intStackPointer];
                                        intStack[intStackPointer++] = SlotTable.slots[n].price;
                                    } else if (opcode == 3908) {
                                        int n = intStack[--intStackPointer];
                                        intStack[intStackPointer++] = SlotTable.slots[n].spentAmount;
                                    } else if (opcode == 3910) {
                                        int n = intStack[--intStackPointer];
                                        int t = SlotTable.slots[n].getStatus(true);
                                        intStack[intStackPointer++] = t == 0 ? 1 : 0;
                                    } else if (opcode == 3911) {
                                        int n = intStack[--intStackPointer];
                                        int t = SlotTable.slots[n].getStatus(true);
                                        intStack[intStackPointer++] = t == 2 ? 1 : 0;
                                    } else if (opcode == 3912) {
                                        int n = intStack[--intStackPointer];
                                        int t = SlotTable.slots[n].getStatus(true);
                                        intStack[intStackPointer++] = t == 5 ? 1 : 0;
                                    } else if (opcode == 3913) {
                                        int n = intStack[--intStackPointer];
                                        int t = SlotTable.slots[n].getStatus(true);
                                        intStack[intStackPointer++] = t == 1 ? 1 : 0;
                                    } else {
                                        throw new IllegalStateException(String.valueOf(opcode));
                                    }
                                } else if (opcode < 4100) {
                                    if (opcode == 4000) {
                                        // Opcodes 4000 to 4018 are arithmetic on the popped
                                        // values, with the first pushed as a. Plain int results
                                        // wrap on overflow. 4003 and 4011 throw
                                        // ArithmeticException when b is 0, which ends the run
                                        // through the catch.
                                        intStackPointer -= 2;
                                        int a = intStack[intStackPointer];
                                        int b = intStack[intStackPointer + 1];
                                        intStack[intStackPointer++] = a + b;
                                    } else if (opcode == 4001) {
                                        intStackPointer -= 2;
                                        int a = intStack[intStackPointer];
                                        int b = intStack[intStackPointer + 1];
                                        intStack[intStackPointer++] = a - b;
                                    } else if (opcode == 4002) {
                                        intStackPointer -= 2;
                                        int a = intStack[intStackPointer];
                                        int b = intStack[intStackPointer + 1];
                                        intStack[intStackPointer++] = a * b;
                                    } else if (opcode == 4003) {
                                        intStackPointer -= 2;
                                        int a = intStack[intStackPointer];
                                        int b = intStack[intStackPointer + 1];
                                        intStack[intStackPointer++] = a / b;
                                    } else if (opcode == 4004) {
                                        int n = intStack[--intStackPointer];
                                        // Opcode 4004 pushes a random int from 0 to n - 1, and
                                        // 4005 one from 0 to n. Math.random() stays below 1, so
                                        // 4004 never returns n.
                                        intStack[intStackPointer++] = (int) (Math.random() * n);
                                    } else if (opcode == 4005) {
                                        int n = intStack[--intStackPointer];
                                        intStack[intStackPointer++] = (int) (Math.random() * (n + 1));
                                    } else if (opcode == 4006) {
                                        // Opcode 4006 interpolates linearly, mapping val from the
                                        // range x2..y2 onto x1..y1. With x1 0, y1 100, x2 10, y2
                                        // 20 and val 15, the result is 0 + 100 * 5 / 10 = 50.
                                        // Integer division truncates toward zero, and equal x2 and
                                        // y2 throw.
                                        intStackPointer -= 5;
                                        int x1 = intStack[intStackPointer];
                                        int y1 = intStack[intStackPointer + 1];
                                        int x2 = intStack[intStackPointer + 2];
                                        int y2 = intStack[intStackPointer + 3];
                                        int val = intStack[intStackPointer + 4];
                                        intStack[intStackPointer++] = x1 + (y1 - x1) * (val - x2) / (y2 - x2);
                                    } else if (opcode == 4007) {
                                        intStackPointer -= 2;
                                        // Opcode 4007 adds b percent of a, computing in long so
                                        // the product cannot overflow: a 200 and b 15 give 200 +
                                        // 3000 / 100 = 230.
                                        long a = (long) intStack[intStackPointer];
                                        long b = (long) intStack[intStackPointer + 1];
                                        intStack[intStackPointer++] = (int) (a + a * b / 100L);
                                    } else if (opcode == 4008) {
                                        // Opcode 4008 sets bit b of a, and 4009 clears it, since
                                        // -1 - (1 << b) is the complement of that bit. With a 7
                                        // and b 1, 4008 gives 7 | 2 = 7 and 4009 gives 7 & ~2 = 5.
                                        // Opcode 4010 pushes 1 when the bit is set.
                                        intStackPointer -= 2;
                                        int a = intStack[intStackPointer];
                                        int b = intStack[intStackPointer + 1];
                                        intStack[intStackPointer++] = a | 1 << b;
                                    } else if (opcode == 4009) {
                                        intStackPointer -= 2;
                                        int a = intStack[intStackPointer];
                                        int b = intStack[intStackPointer + 1];
                                        intStack[intStackPointer++] = a & -1 - (1 << b);
                                    } else if (opcode == 4010) {
                                        intStackPointer -= 2;
                                        int a = intStack[intStackPointer];
                                        int b = intStack[intStackPointer + 1];
                                        intStack[intStackPointer++] = (a & 1 << b) != 0 ? 1 : 0;
                                    } else if (opcode == 4011) {
                                        intStackPointer -= 2;
                                        int a = intStack[intStackPointer];
                                        int b = intStack[intStackPointer + 1];
                                        intStack[intStackPointer++] = a % b;
                                    } else if (opcode == 4012) {
                                        intStackPointer -= 2;
                                        int base = intStack[intStackPointer];
                                        int exponent = intStack[intStackPointer + 1];
                                        // Opcode 4012 returns 0 for base 0 without calling
                                        // Math.pow, so 0 to the power 0 gives 0 rather than 1.
                                        // Other results are truncated from double to int.
                                        if (base == 0) {
                                            intStack[intStackPointer++] = 0;
                                        } else {
                                            intStack[intStackPointer++] = (int) Math.pow(base, exponent);
                                        }
                                    } else if (opcode == 4013) {
                                        intStackPointer -= 2;
                                        int base = intStack[intStackPointer];
                                        int root = intStack[intStackPointer + 1];
                                        // Opcode 4013 takes an integer root: base 16 with root 2
                                        // gives pow(16, 0.5) = 4. Base 0 gives 0, root 0 gives
                                        // Integer.MAX_VALUE, and any fraction is truncated.
                                        if (base == 0) {
                                            intStack[intStackPointer++] = 0;
                                        } else if (root == 0) {
                                            intStack[intStackPointer++] = Integer.MAX_VALUE;
                                        } else {
                                            intStack[intStackPointer++] = (int) Math.pow(base, 1.0D / root);
                                        }
                                    } else if (opcode == 4014) {
                                        intStackPointer -= 2;
                                        int a = intStack[intStackPointer];
                                        int b = intStack[intStackPointer + 1];
                                        intStack[intStackPointer++] = a & b;
                                    } else if (opcode == 4015) {
                                        intStackPointer -= 2;
                                        int a = intStack[intStackPointer];
                                        int b = intStack[intStackPointer + 1];
                                        intStack[intStackPointer++] = a | b;
                                    } else if (opcode == 4016) {
                                        intStackPointer -= 2;
                                        int a = intStack[intStackPointer];
                                        int b = intStack[intStackPointer + 1];
                                        // Opcodes 4016 and 4017 push the smaller and the larger of
                                        // the two values.
                                        intStack[intStackPointer++] = a < b ? a : b;
                                    } else if (opcode == 4017) {
                                        intStackPointer -= 2;
                                        int a = intStack[intStackPointer];
                                        int b = intStack[intStackPointer + 1];
                                        intStack[intStackPointer++] = a > b ? a : b;
                                    } else if (opcode == 4018) {
                                        intStackPointer -= 3;
                                        // Opcode 4018 scales a by c / b in long before narrowing,
                                        // so 100000 * 100000 / 50000 = 200000 does not overflow on
                                        // the way; b of 0 throws.
                                        long a = (long) intStack[intStackPointer];
                                        long b = (long) intStack[intStackPointer + 1];
                                        long c = (long) intStack[intStackPointer + 2];
                                        intStack[intStackPointer++] = (int) (a * c / b);
                                    } else {
                                        throw new IllegalStateException(String.valueOf(opcode));
                                    }
                                } else if (opcode < 4200) {
                                    if (opcode == 4100) {
                                        // Opcodes 4100 to 4125 work on text. 4100 pops the string
                                        // before the int and appends the int in decimal, so "x="
                                        // and 5 give "x=5".
                                        String second = stringStack[--stringStackPointer];
                                        int first = intStack[--intStackPointer];
                                        stringStack[stringStackPointer++] = second + first;
                                    } else if (opcode == 4101) {
                                        // Opcode 4101 joins two strings in the order they were
                                        // pushed.
                                        stringStackPointer -= 2;
                                        String first = stringStack[stringStackPointer];
                                        String second = stringStack[stringStackPointer + 1];
                                        stringStack[stringStackPointer++] = first + second;
                                    } else if (opcode == 4102) {
                                        String first = stringStack[--stringStackPointer];
                                        int second = intStack[--intStackPointer];
                                        // Opcode 4102 appends the int as formatted by
                                        // NumberText.format.
                                        stringStack[stringStackPointer++] = first + NumberText.format(1829835024, true, second);
                                    } else if (opcode == 4103) {
                                        String input = stringStack[--stringStackPointer];
                                        stringStack[stringStackPointer++] = input.toLowerCase();
                                    } else if (opcode == 4104) {
                                        // Opcode 4104 turns a day number into text with
                                        // formatDate.
                                        int timestamp = intStack[--intStackPointer];
                                        stringStack[stringStackPointer++] = formatDate(timestamp);
                                    } else if (opcode == 4105) {
                                        stringStackPointer -= 2;
                                        String lowercase = stringStack[stringStackPointer];
                                        String uppercase = stringStack[stringStackPointer + 1];
                                        // Opcode 4105 pops two strings and keeps the second when
                                        // lastTexture's modelData is flipped, and the first
                                        // otherwise.
                                        if (MipmapGenerator.lastTexture.modelData != null &&
                                                MipmapGenerator.lastTexture.modelData.flipped) {
                                            stringStack[stringStackPointer++] = uppercase;
                                        } else {
                                            stringStack[stringStackPointer++] = lowercase;
                                        }
                                    } else if (opcode == 4106) {
                                        int value = intStack[--intStackPointer];
                                        stringStack[stringStackPointer++] = Integer.toString(value);
                                    } else if (opcode == 4107) {
                                        stringStackPointer -= 2;
                                        String item1 = stringStack[stringStackPointer];
                                        String item2 = stringStack[stringStackPointer + 1];
                                        // Opcode 4107 compares two strings with compareText, using
                                        // DialogManager.dialogId, and pushes its int result.
                                        intStack[intStackPointer++] = StringUtils.compareText(item1, DialogManager.dialogId, 0, item2);
                                    } else if (opcode == 4108) {
                                        // Opcodes 4108 and 4109 pop the text, then a value and a
                                        // font id. They load that font's metrics and push
                                        // countLines or fitLines for the text at that value.
                                        String text = stringStack[--stringStackPointer];
                                        intStackPointer -= 2;
                                        int value = intStack[intStackPointer];
                                        int fontId = intStack[intStackPointer + 1];
                                        LoginFlags metrics = ArchiveReader.loadEntry(fontId, 0, -29213,
                                                Archives.fontMetrics);
                                        intStack[intStackPointer++] = metrics.countLines(text, GlyphSet.current, false, value);
                                    } else if (opcode == 4109) {
                                        String text = stringStack[--stringStackPointer];
                                        intStackPointer -= 2;
                                        int value = intStack[intStackPointer];
                                        int fontId = intStack[intStackPointer + 1];
                                        LoginFlags metrics = ArchiveReader.loadEntry(fontId, 0, -29213,
                                                Archives.fontMetrics);
                                        intStack[intStackPointer++] = metrics.fitLines(value, text, GlyphSet.current, 0);
                                    } else if (opcode == 4110) {
                                        stringStackPointer -= 2;
                                        String item1 = stringStack[stringStackPointer];
                                        String item2 = stringStack[stringStackPointer + 1];
                                        // Opcode 4110 pops two strings before an int, and keeps
                                        // the first-pushed string when the int is 1, the second
                                        // otherwise.
                                        if (intStack[--intStackPointer] == 1) {
                                            stringStack[stringStackPointer++] = item1;
                                        } else {
                                            stringStack[stringStackPointer++] = item2;
                                        }
                                    } else if (opcode == 4111) {
                                        String input = stringStack[--stringStackPointer];
                                        stringStack[stringStackPointer++] = TextFilter.apply(input, true);
                                    } else if (opcode == 4112) {
                                        String first = stringStack[--stringStackPointer];
                                        int second = intStack[--intStackPointer];
                                        // Opcode 4112 appends the int as a char. Only -1 is
                                        // rejected; other values are narrowed to 16 bits, so 65601
                                        // appends the char with code 65.
                                        if (second == -1) {
                                            throw new RuntimeException("null char");
                                        }
                                        stringStack[stringStackPointer++] = first + (char) second;
                                    } else if (opcode == 4113) {
                                        int value = intStack[--intStackPointer];
                                        // Opcodes 4113 to 4116 test a char code with four
                                        // different predicates and push 1 or 0.
                                        intStack[intStackPointer++] = LetterTest.test((byte) -96, (char) value) ? 1 : 0;
                                    } else if (opcode == 4114) {
                                        int value = intStack[--intStackPointer];
                                        intStack[intStackPointer++] = DigitTest.test(-91, (char) value) ? 1 : 0;
                                    } else if (opcode == 4115) {
                                        int value = intStack[--intStackPointer];
                                        intStack[intStackPointer++] = FrameHolder.isTextChar(-123, (char) value) ? 1 : 0;
                                    } else if (opcode == 4116) {
                                        int c = intStack[--intStackPointer];
                                        intStack[intStackPointer++] = PrintableTest.test(57, (char) c) ? 1 : 0;
                                    } else if (opcode == 4117) {
                                        String input = stringStack[--stringStackPointer];
                                        // Opcode 4117 treats a null string as length 0.
                                        if (input != null) {
                                            intStack[intStackPointer++] = input.length();
                                        } else {
                                            intStack[intStackPointer++] = 0;
                                        }
                                    } else if (opcode == 4118) {
                                        String input = stringStack[--stringStackPointer];
                                        intStackPointer -= 2;
                                        int indexA = intStack[intStackPointer];
                                        int indexB = intStack[intStackPointer + 1];
                                        // Opcode 4118 takes start and end indexes pushed in that
                                        // order; the end is exclusive, as in String.substring.
                                        stringStack[stringStackPointer++] = input.substring(indexA, indexB);
                                    } else if (opcode == 4119) {
                                        String input = stringStack[--stringStackPointer];
                                        StringBuffer sb = new StringBuffer(input.length());
                                        // Opcode 4119 removes tags by skipping everything from '<'
                                        // up to and including the next '>', so "a<b>c</b>" becomes
                                        // "ac". A lone '>' is dropped too, and an unclosed '<'
                                        // drops the rest of the string.
                                        boolean recording = false;
                                        for (int i = 0; i < input.length(); i++) {
                                            char c = input.charAt(i);
                                            if (c == '<') {
                                                recording = true;
                                            } else if (c == '>') {
                                                recording = false;
                                            } else if (!recording) {
                                                sb.append(c);
                                            }
                                        }
                                        stringStack[stringStackPointer++] = sb.toString();
                                    } else if (opcode == 4120) {
                                        String input = stringStack[--stringStackPointer];
                                        intStackPointer -= 2;
                                        int target = intStack[intStackPointer];
                                        int startIndex = intStack[intStackPointer + 1];
                                        // Opcode 4120 searches for a char code from startIndex,
                                        // and 4121 for a substring; both push -1 when the search
                                        // fails. 4121 pops its two strings before the int.
                                        intStack[intStackPointer++] = input.indexOf(target, startIndex);
                                    } else if (opcode == 4121) {
                                        stringStackPointer -= 2;
                                        String input = stringStack[stringStackPointer];
                                        String substr = stringStack[stringStackPointer + 1];
                                        int startIndex = intStack[--intStackPointer];
                                        intStack[intStackPointer++] = input.indexOf(substr, startIndex);
                                    } else if (opcode == 4122) {
                                        int c = intStack[--intStackPointer];
                                        // Opcodes 4122 and 4123 change the case of a single char
                                        // code.
                                        intStack[intStackPointer++] = Character.toLowerCase((char) c);
                                    } else if (opcode == 4123) {
                                        int c = intStack[--intStackPointer];
                                        intStack[intStackPointer++] = Character.toUpperCase((char) c);
                                    } else if (opcode == 4124) {
                                        // Opcode 4124 pops the flag first, so a script pushes the
                                        // number and then the flag; NodeCache.format builds the
                                        // text.
                                        boolean flag = intStack[--intStackPointer] != 0;
                                        int currency = intStack[--intStackPointer];
                                        stringStack[stringStackPointer++] = NodeCache.format(currency, -8426,
                                                DialogManager.dialogId, 0, flag);
                                    } else if (opcode == 4125) {
                                        String s = stringStack[--stringStackPointer];
                                        // Opcode 4125 pushes the width stringWidth reports for the
                                        // string in the popped font.
                                        int fontId = intStack[--intStackPointer];
                                        LoginFlags metrics = ArchiveReader.loadEntry(fontId, 0, -29213,
                                                Archives.fontMetrics);
                                        intStack[intStackPointer++] = metrics.stringWidth(GlyphSet.current, (byte) -85, s);
                                    } else {
                                        throw new IllegalStateException(String.valueOf(opcode));
                                    }
                                } else if (opcode < 4300) {
                                    if (opcode == 4200) {
                                        // Opcodes 4200 to 4209 read item definitions from
                                        // KeyTable.keyOwner by id.
                                        int index = intStack[--intStackPointer];
                                        stringStack[stringStackPointer++] = KeyTable.keyOwner
                                                .getSprite(-1, index).name;
                                    } else if (opcode == 4201) {
                                        intStackPointer -= 2;
                                        int index = intStack[intStackPointer];
                                        int val = intStack[intStackPointer + 1];
                                        ItemType info = KeyTable.keyOwner
                                                .getSprite(-1, index);
                                        // Opcodes 4201 and 4202 take a 1-based action number from
                                        // 1 to 5. Outside that range, or for a null action, they
                                        // push an empty string.
                                        if (val < 1 || val > 5 || info.groundActions[val - 1] == null) {
                                            stringStack[stringStackPointer++] = "";
                                        } else {
                                            stringStack[stringStackPointer++] = info.groundActions[val - 1];
                                        }
                                    } else if (opcode == 4202) {
                                        intStackPointer -= 2;
                                        int index = intStack[intStackPointer];
                                        int val = intStack[intStackPointer + 1];
                                        ItemType info = KeyTable.keyOwner
                                                .getSprite(-1, index);
                                        if (val < 1 || val > 5 || info.inventoryActions[val - 1] == null) {
                                            stringStack[stringStackPointer++] = "";
                                        } else {
                                            stringStack[stringStackPointer++] = info.inventoryActions[val - 1];
                                        }
                                    } else if (opcode == 4203) {
                                        int index = intStack[--intStackPointer];
                                        intStack[intStackPointer++] = KeyTable.keyOwner
                                                .getSprite(-1, index).value;
                                    } else if (opcode == 4204) {
                                        // Opcode 4204 pushes 1 when stackMode is 1.
                                        int index = intStack[--intStackPointer];
                                        intStack[intStackPointer++] = KeyTable.keyOwner
                                                .getSprite(-1, index).stackMode == 1 ? 1 : 0;
                                    } else if (opcode == 4205) {
                                        int index = intStack[--intStackPointer];
                                        ItemType info = KeyTable.keyOwner
                                                .getSprite(-1, index);
                                        // Opcode 4205 switches to linkedId when templateId is -1
                                        // and linkedId is set; 4206 switches when both are set.
                                        // Otherwise the id given is pushed back unchanged.
                                        if (info.templateId == -1 && info.linkedId >= 0) {
                                            intStack[intStackPointer++] = info.linkedId;
                                        } else {
                                            intStack[intStackPointer++] = index;
                                        }
                                    } else if (opcode == 4206) {
                                        int index = intStack[--intStackPointer];
                                        ItemType info = KeyTable.keyOwner
                                                .getSprite(-1, index);
                                        if (info.templateId >= 0 && info.linkedId >= 0) {
                                            intStack[intStackPointer++] = info.linkedId;
                                        } else {
                                            intStack[intStackPointer++] = index;
                                        }
                                    } else if (opcode == 4207) {
                                        int index = intStack[--intStackPointer];
                                        intStack[intStackPointer++] =
                                                KeyTable.keyOwner.getSprite(-1, index).enabled ? 1 : 0;
                                    } else if (opcode == 4208) {
                                        intStackPointer -= 2;
                                        int index = intStack[intStackPointer];
                                        int key = intStack[intStackPointer + 1];
                                        // Opcode 4208 reads a parameter of the item, using the
                                        // parameter entry to choose between a string and an int.
                                        EntityDefinition entry = ByteSprite.activeScene.get(key, -3934);
                                        if (entry.isString(-117)) {
                                            stringStack[stringStackPointer++] =
                                                    KeyTable.keyOwner.getSprite(-1, index)
                                                            .getStringParam(-41, key, entry.label);
                                        } else {
                                            intStack[intStackPointer++] =
                                                    KeyTable.keyOwner.getSprite(-1, index)
                                                            .getIntParam(key, -100, entry.value);
                                        }
                                    } else if (opcode == 4209) {
                                        intStackPointer -= 2;
                                        int index = intStack[intStackPointer];
                                        // Opcode 4209 subtracts 1 from the requested key and
                                        // pushes the value stored under whichever of the two keys
                                        // matches, or -1 when neither does.
                                        int val = intStack[intStackPointer + 1] - 1;
                                        ItemType info = KeyTable.keyOwner
                                                .getSprite(-1, index);
                                        if (info.firstKey == val) {
                                            intStack[intStackPointer++] = info.firstValue;
                                        } else if (info.secondKey == val) {
                                            intStack[intStackPointer++] = info.secondValue;
                                        } else {
                                            intStack[intStackPointer++] = -1;
                                        }
                                    } else if (opcode == 4210) {
                                        String locale = stringStack[--stringStackPointer];
                                        // Opcode 4210 runs ItemSearch and pushes
                                        // ChainNode.nodeCount as the result count. 4211 then
                                        // returns one result per call, the low 16 bits of
                                        // CameraScroller.stateData at cursor
                                        // SceneManager.loadCount, and -1 once the count is
                                        // reached. 4212 rewinds the cursor. Opcodes 5071 to 5073
                                        // drive the same cursor.
                                        ItemSearch.search(locale, intStack[--intStackPointer] == 1, false);
                                        intStack[intStackPointer++] = ChainNode.nodeCount;
                                    } else if (opcode == 4211) {
                                        if (CameraScroller.stateData == null ||
                                                SceneManager.loadCount >= ChainNode.nodeCount) {
                                            intStack[intStackPointer++] = -1;
                                        } else {
                                            intStack[intStackPointer++] =
                                                    CameraScroller.stateData[SceneManager.loadCount++] &
                                                            0xffff;
                                        }
                                    } else if (opcode == 4212) {
                                        SceneManager.loadCount = 0;
                                    } else if (opcode == 4214) {
                                        String s = stringStack[--stringStackPointer];
                                        // Opcode 4214 pops the string, then three ints: a flag, a
                                        // subject id and a channel, in push order. It also pushes
                                        // ChainNode.nodeCount afterwards.
                                        intStackPointer -= 3;
                                        int flag;
                                        if (intStack[intStackPointer] == 1) {
                                            flag = 1;
                                        } else {
                                            flag = 0;
                                        }
                                        int subjectId = intStack[intStackPointer + 1];
                                        int sendChannel = intStack[intStackPointer + 2];
                                        PlayerInput.postMessage(sendChannel, (byte) -11, subjectId, flag == 1,
                                                s);
                                        intStack[intStackPointer++] = ChainNode.nodeCount;
                                    } else if (opcode == 4215) {
                                        // Opcode 4215 pops two strings and two ints; path is the
                                        // first string pushed and path2 the second.
                                        stringStackPointer -= 2;
                                        String path = stringStack[stringStackPointer];
                                        intStackPointer -= 2;
                                        boolean flag = intStack[intStackPointer] == 1;
                                        int model = intStack[intStackPointer + 1];
                                        String path2 = stringStack[stringStackPointer + 1];
                                        ResourceLoader2.showMessage(path, flag, -13817, path2, model);
                                        intStack[intStackPointer++] = ChainNode.nodeCount;
                                    } else {
                                        throw new IllegalStateException(String.valueOf(opcode));
                                    }
                                } else if (opcode < 4400) {
                                    if (opcode == 4300) {
                                        intStackPointer -= 2;
                                        int index = intStack[intStackPointer];
                                        int param = intStack[intStackPointer + 1];
                                        // Opcodes 4300, 4400 and 4500 read a parameter from
                                        // spotTypes, npcTypes and structTypes definitions. Each
                                        // chooses string or int by the parameter entry's type and
                                        // passes the entry's label or value along.
                                        EntityDefinition entityDef = ByteSprite.activeScene.get(param, -3934);
                                        if (entityDef.isString(-110)) {
                                            stringStack[stringStackPointer++] = SpotRefs.spotTypes.getDefinition(
                                                    (byte) 112, index)
                                                    .getStringParam(param, entityDef.label, true);
                                        } else {
                                            intStack[intStackPointer++] = SpotRefs.spotTypes.getDefinition(
                                                    (byte) 91, index)
                                                    .getIntParam(param, entityDef.value, (byte) 119);
                                        }
                                    } else {
                                        throw new IllegalStateException(String.valueOf(opcode));
                                    }
                                } else if (opcode < 4500) {
                                    if (opcode == 4400) {
                                        intStackPointer -= 2;
                                        int index = intStack[intStackPointer];
                                        int param = intStack[intStackPointer + 1];
                                        EntityDefinition entityDef = ByteSprite.activeScene.get(param, -3934);
                                        if (entityDef.isString(-115)) {
                                            stringStack[stringStackPointer++] = NpcRefs.npcTypes.get(
                                                    index, (byte) 73)
                                                    .getStringParam(param, entityDef.label, -27);
                                        } else {
                                            intStack[intStackPointer++] = NpcRefs.npcTypes.get(
                                                    index, (byte) 66)
                                                    .getIntParam(false, entityDef.value, param);
                                        }
                                    } else {
                                        throw new IllegalStateException(String.valueOf(opcode));
                                    }
                                } else if (opcode < 4600) {
                                    if (opcode == 4500) {
                                        intStackPointer -= 2;
                                        int index = intStack[intStackPointer];
                                        int param = intStack[intStackPointer + 1];
                                        EntityDefinition entityDef = ByteSprite.activeScene.get(param, -3934);
                                        if (entityDef.isString(-128)) {
                                            stringStack[stringStackPointer++] = BitTables.structTypes.loadDefinition(
                                                    -79, index).lookupString((byte) -125, entityDef.label, param);
                                        } else {
                                            intStack[intStackPointer++] = BitTables.structTypes.loadDefinition(
                                                    -114, index).lookupInt(entityDef.value, -21439, param);
                                        }
                                    } else {
                                        throw new IllegalStateException(String.valueOf(opcode));
                                    }
                                } else if (opcode < 4700) {
                                    if (opcode == 4600) {
                                        int id = intStack[--intStackPointer];
                                        // Opcode 4600 returns primaryId when the definition has no
                                        // choices, and otherwise the choice with the largest
                                        // weight. A strict > keeps the earliest one on ties, so
                                        // weights 3, 7, 7 pick index 1.
                                        ObjectDefinition2 npcDef = WidgetRenderer2.definitions.get(15624, id);
                                        if (npcDef.choices == null || npcDef.choices.length <= 0) {
                                            intStack[intStackPointer++] = npcDef.primaryId;
                                        } else {
                                            int n = 0;
                                            int weight = npcDef.weights[0];
                                            for (int i = 1; i < npcDef.choices.length; i++) {
                                                if (npcDef.weights[i] > weight) {
                                                    n = i;
                                                    weight = npcDef.weights[i];
                                                }
                                            }
                                            intStack[intStackPointer++] = npcDef.choices[n];
                                        }
                                    } else {
                                        throw new IllegalStateException(String.valueOf(opcode));
                                    }
                                } else {
                                    throw new IllegalStateException(String.valueOf(opcode));
                                }
                            } else {
                                ObjectDefinition definition;
                                // This branch serves 1900 to 1999 and 2900 to 2999; the id form
                                // pops a component and maps onto the 1900 numbers.
                                if (opcode >= 2000) {
                                    definition = ComponentLookup.find(intStack[--intStackPointer], (byte) 71);
                                    opcode -= 1000;
                                } else {
                                    definition = active ? activeComponent : currentWidget;
                                }
                                // The depth check comes before the opcode check, so once depth is
                                // 10 every opcode in this range throws C29xx-1.
                                if (depth >= 10) {
                                    throw new RuntimeException("C29xx-1");
                                }
                                if (opcode == 1927) {
                                    // Opcode 1927 adds an event built from doorModels to
                                    // SoundTables.queue, tagged with depth + 1 so that a run
                                    // started from it sees one level more. A component without
                                    // that array queues nothing.
                                    if (definition.doorModels == null) {
                                        return;
                                    }
                                    ActionEvent2 event = new ActionEvent2();
                                    event.source = definition;
                                    event.arguments = definition.doorModels;
                                    event.scriptDepth = depth + 1;
                                    SoundTables.queue.add(event, 31316);
                                } else {
                                    throw new IllegalStateException(String.valueOf(opcode));
                                }
                            }
                        } else {
                            ObjectDefinition definition;
                            // Opcodes 1400 to 1499 and 2400 to 2499 set listener argument arrays;
                            // 1499 clears them all through clearArrays.
                            if (opcode >= 2000) {
                                opcode -= 1000;
                                definition = ComponentLookup.find(intStack[--intStackPointer], (byte) 71);
                            } else {
                                definition = active ? activeComponent : currentWidget;
                            }
                            if (opcode == 1499) {
                                definition.clearArrays(true);
                            } else {
                                // The signature string is popped first. A trailing 'Y' means the
                                // script also pushed an int array: its count comes off first, then
                                // the values fill from the end so they keep push order. Each
                                // remaining signature char, walked backwards, pops one value: 's'
                                // pops a string, anything else an int. The script id is popped
                                // last, and -1 means clear. Pushing id 77 and 5, the string x and
                                // signature "is" gives {77, 5, "x"}.
                                String s = stringStack[--stringStackPointer];
                                int[] extraValues = null;
                                // A trailing 'Y' marks an extra int array on the stack.
                                if (s.length() > 0 && s.charAt(s.length() - 1) == 'Y') {
                                    int count = intStack[--intStackPointer];
                                    if (count > 0) {
                                        extraValues = new int[count];
                                        while (count-- > 0) {
                                            extraValues[count] = intStack[--intStackPointer];
                                        }
                                    }
                                    s = s.substring(0, s.length() - 1);
                                }
                                // objects[0] holds the script id, in the place where
                                // loadScriptArgs expects arguments[0].
                                Object[] objects = new Object[s.length() + 1];
                                for (int i = objects.length - 1; i >= 1; i--) {
                                    if (s.charAt(i - 1) == 's') {
                                        objects[i] = stringStack[--stringStackPointer];
                                    } else {
                                        objects[i] = new Integer(intStack[--intStackPointer]);
                                    }
                                }
                                int firstInt = intStack[--intStackPointer];
                                if (firstInt != -1) {
                                    objects[0] = new Integer(firstInt);
                                } else {
                                    objects = null;
                                }
                                // Opcodes 1407, 1414, 1415, 1428 and 1429 also store the 'Y'
                                // values; the other opcodes pop them but keep only the objects
                                // array.
                                if (opcode == 1400) {
                                    definition.animationFrames = objects;
                                } else if (opcode == 1401) {
                                    definition.portalModels = objects;
                                } else if (opcode == 1402) {
                                    definition.altModels = objects;
                                } else if (opcode == 1403) {
                                    definition.auxModels = objects;
                                } else if (opcode == 1404) {
                                    definition.roofModels = objects;
                                } else if (opcode == 1405) {
                                    definition.stretchModels = objects;
                                } else if (opcode == 1406) {
                                    definition.cornerModels = objects;
                                } else if (opcode == 1407) {
                                    definition.extraModels = objects;
                                    definition.faceSrc = extraValues;
                                } else if (opcode == 1408) {
                                    definition.sideModels = objects;
                                } else if (opcode == 1409) {
                                    definition.lodModels = objects;
                                } else if (opcode == 1410) {
                                    definition.texturesA = objects;
                                } else if (opcode == 1411) {
                                    definition.texturesD = objects;
                                } else if (opcode == 1412) {
                                    definition.clipModels = objects;
                                } else if (opcode == 1414) {
                                    definition.shadowModels = objects;
                                    definition.vertexOffsets = extraValues;
                                } else if (opcode == 1415) {
                                    definition.edgeModels = objects;
                                    definition.recolorSrc = extraValues;
                                } else if (opcode == 1416) {
                                    definition.tailModels = objects;
                                } else if (opcode == 1417) {
                                    definition.decorModels = objects;
                                } else if (opcode == 1418) {
                                    definition.baseModels = objects;
                                } else if (opcode == 1419) {
                                    definition.opModels = objects;
                                } else if (opcode == 1420) {
                                    definition.cornerTextures = objects;
                                } else if (opcode == 1421) {
                                    definition.groundModels = objects;
                                } else if (opcode == 1422) {
                                    definition.colorModels = objects;
                                } else if (opcode == 1423) {
                                    definition.texturesB = objects;
                                } else if (opcode == 1424) {
                                    definition.overlayModels = objects;
                                } else if (opcode == 1425) {
                                    definition.edgeTextures = objects;
                                } else if (opcode == 1426) {
                                    definition.extraModels2 = objects;
                                } else if (opcode == 1427) {
                                    definition.doorModels = objects;
                                } else if (opcode == 1428) {
                                    definition.extraObjects = objects;
                                    definition.vertexSrc = extraValues;
                                } else if (opcode == 1429) {
                                    definition.texturesC = objects;
                                    definition.faceIndex = extraValues;
                                } else if (opcode == 1430) {
                                    definition.wallModels = objects;
                                }
                                // complete is set even when the array was cleared with -1.
                                definition.complete = true;
                            }
                        }
                    } else {
                        ObjectDefinition definition;
                        // Opcodes 1300 to 1399 and 2300 to 2399 set menu and text properties.
                        if (opcode >= 2000) {
                            opcode -= 1000;
                            definition = ComponentLookup.find(intStack[--intStackPointer], (byte) 71);
                        } else {
                            definition = active ? activeComponent : currentWidget;
                        }
                        if (opcode == 1300) {
                            // Opcode 1300 reuses the opcode variable for a 1-based action number.
                            // Numbers 1 to 10 set actions 0 to 9; any other number still pops the
                            // string, so the string stack stays balanced.
                            opcode = intStack[--intStackPointer] - 1;
                            if (opcode >= 0 && opcode <= 9) {
                                definition.setActionText((byte) -117, opcode, stringStack[--stringStackPointer]);
                            } else {
                                stringStackPointer--;
                            }
                        } else if (opcode == 1301) {
                            intStackPointer -= 2;
                            int index = intStack[intStackPointer];
                            int key = intStack[intStackPointer + 1];
                            // Opcode 1301 links the component to a parent found by id and child
                            // index, or unlinks it when both are -1.
                            if (index == -1 && key == -1) {
                                definition.parentDef = null;
                            } else {
                                definition.parentDef = ComponentLookup.find(index, -1, key);
                            }
                        } else if (opcode == 1302) {
                            opcode = intStack[--intStackPointer];
                            // Opcode 1302 accepts only a value equal to one of three current mode
                            // values and ignores any other without a trace.
                            if (opcode == StateHolder2.pendingCount || opcode == FrameConfig.altMode || opcode == ModeValues.thirdMode) {
                                definition.nameHash = opcode;
                            }
                        } else if (opcode == 1303) {
                            definition.weightClass = intStack[--intStackPointer];
                        } else if (opcode == 1304) {
                            definition.decorOffset = intStack[--intStackPointer];
                        } else if (opcode == 1305) {
                            definition.description = stringStack[--stringStackPointer];
                        } else if (opcode == 1306) {
                            definition.menuAction = stringStack[--stringStackPointer];
                        } else if (opcode == 1307) {
                            definition.actions = null;
                        } else if (opcode == 1308) {
                            // Opcode 1308 pops topTexture first, so topTexture is the value pushed
                            // last.
                            definition.topTexture = intStack[--intStackPointer];
                            definition.secondTexture = intStack[--intStackPointer];
                        } else if (opcode == 1309) {
                            // Opcode 1309 pops the slot, pushed last, and then a 1-based index
                            // from 1 to 10. Other indexes are ignored after both pops.
                            int slot = intStack[--intStackPointer];
                            int index = intStack[--intStackPointer];
                            if (index >= 1 && index <= 10) {
                                definition.setArrayValue(index - 1, slot, 1);
                            }
                        } else if (opcode == 1310) {
                            definition.modelName = stringStack[--stringStackPointer];
                        } else if (opcode == 1311) {
                            definition.minimapFunction = intStack[--intStackPointer];
                        } else if (opcode == 1312 || opcode == 1313) {
                            int index;
                            int slot;
                            int amount2;
                            // Opcode 1312 pops a 1-based index from 1 to 10, used as 0 to 9 and
                            // throwing otherwise, plus two values. Opcode 1313 uses index 10 and
                            // pops only the two values.
                            if (opcode == 1312) {
                                intStackPointer -= 3;
                                index = intStack[intStackPointer] - 1;
                                slot = intStack[intStackPointer + 1];
                                amount2 = intStack[intStackPointer + 2];
                                if (index < 0 || index > 9) {
                                    throw new RuntimeException("IOR13121313");
                                }
                            } else {
                                intStackPointer -= 2;
                                index = 10;
                                slot = intStack[intStackPointer];
                                amount2 = intStack[intStackPointer + 1];
                            }
                            // The three 11-entry arrays are created on first need. A zero slot
                            // with no arrays yet returns without allocating, since storing it
                            // would change nothing.
                            if (definition.faceTypes == null) {
                                if (slot == 0) {
                                    return;
                                }
                                definition.faceTypes = new byte[11];
                                definition.tintValues = new byte[11];
                                definition.modelTypes = new int[11];
                            }
                            definition.faceTypes[index] = (byte) slot;
                            // hasAnimation stays true while any entry is nonzero, so clearing one
                            // entry rescans the whole array.
                            if (slot == 0) {
                                definition.hasAnimation = false;
                                for (int i = 0; i < definition.faceTypes.length; i++) {
                                    if (definition.faceTypes[i] != 0) {
                                        definition.hasAnimation = true;
                                        break;
                                    }
                                }
                            } else {
                                definition.hasAnimation = true;
                            }
                            definition.tintValues[index] = (byte) amount2;
                        } else if (opcode == 1314) {
                            definition.bottomTexture = intStack[--intStackPointer];
                        } else {
                            throw new IllegalStateException(String.valueOf(opcode));
                        }
                    }
                } else {
                    ObjectDefinition definition;
                    // Opcodes 1200 to 1299 and 2200 to 2299 set the displayed model; every one of
                    // them marks the component first.
                    if (opcode >= 2000) {
                        opcode -= 1000;
                        definition = ComponentLookup.find(intStack[--intStackPointer], (byte) 71);
                    } else {
                        definition = active ? activeComponent : currentWidget;
                    }
                    CollisionBox.markVisible(definition, 0);
                    // Opcodes 1200, 1205, 1208, 1209, 1212 and 1213 pop a shape and an index. For
                    // static components (heightClass -1), caches keyed by modelKey are cleared and
                    // notified first. A shape of -1 resets the component to model count 1 with no
                    // icon.
                    if (opcode == 1200 || opcode == 1205 || opcode == 1208 || opcode == 1209 || opcode == 1212
                            || opcode == 1213) {
                        intStackPointer -= 2;
                        int shape = intStack[intStackPointer];
                        int tileIndex = intStack[intStackPointer + 1];
                        if (definition.heightClass == -1) {
                            Caches.clearCaches(definition.modelKey, 9);
                            OffsetState.invalidate(2, definition.modelKey);
                            ObjectDefinition3.notifyUpdate(10, definition.modelKey);
                        }
                        if (shape == -1) {
                            definition.modelCount = 1;
                            definition.mapIconId = -1;
                            definition.varbitIndex = -1;
                        } else {
                            definition.varbitIndex = shape;
                            definition.animFlags = tileIndex;
                            // Opcodes 1208 and 1209 make the component solid. 1205 and 1209 give
                            // minimapSize 0, 1212 and 1213 give 1, and the others give 2. The size
                            // fields are copied from the item type.
                            if (opcode == 1208 || opcode == 1209) {
                                definition.solid = true;
                            } else {
                                definition.solid = false;
                            }
                            ItemType info = KeyTable.keyOwner.getSprite(-1, shape);
                            definition.depthValue = info.depthValue;
                            definition.sizeY = info.sizeY;
                            definition.heightOffset = info.heightOffset;
                            definition.clipFlags = info.clipFlags;
                            definition.seqIndex2 = info.seqIndex2;
                            definition.viewRange = info.viewRange;
                            if (opcode == 1205 || opcode == 1209) {
                                definition.minimapSize = 0;
                            } else if (opcode == 1212 || opcode == 1213) {
                                definition.minimapSize = 1;
                            } else {
                                definition.minimapSize = 2;
                            }
                            // The copied viewRange is rescaled by 32 over sizeZ, or over
                            // modelOffset when sizeZ is not positive: viewRange 2000 with sizeZ 64
                            // becomes 1000. When neither is positive, the value is kept as copied.
                            if (definition.sizeZ > 0) {
                                definition.viewRange = definition.viewRange * 32 / definition.sizeZ;
                            } else if (definition.modelOffset > 0) {
                                definition.viewRange = definition.viewRange * 32 / definition.modelOffset;
                            }
                        }
                    } else if (opcode == 1201) {
                        // Opcodes 1201, 1202, 1203, 1204, 1210 and 1211 set modelCount to 2, 3, 6,
                        // 5, 8 or 9, and 5 respectively. Static components also send
                        // PacketWriter.writeMessage with a per-opcode code and their modelKey.
                        definition.modelCount = 2;
                        definition.mapIconId = intStack[--intStackPointer];
                        if (definition.heightClass == -1) {
                            PacketWriter.writeMessage(48, definition.modelKey);
                        }
                    } else if (opcode == 1202) {
                        definition.modelCount = 3;
                        definition.mapIconId = -1;
                        if (definition.heightClass == -1) {
                            PacketWriter.writeMessage(46, definition.modelKey);
                        }
                    } else if (opcode == 1203) {
                        definition.modelCount = 6;
                        definition.mapIconId = intStack[--intStackPointer];
                        if (definition.heightClass == -1) {
                            PacketWriter.writeMessage(65, definition.modelKey);
                        }
                    } else if (opcode == 1204) {
                        definition.modelCount = 5;
                        definition.mapIconId = intStack[--intStackPointer];
                        if (definition.heightClass == -1) {
                            PacketWriter.writeMessage(25, definition.modelKey);
                        }
                    } else if (opcode == 1206) {
                        intStackPointer -= 4;
                        // Opcode 1206 sets four animation fields in push order, and 1207 sets two.
                        definition.animationId = intStack[intStackPointer];
                        definition.anchorOffset = intStack[intStackPointer + 1];
                        definition.seqIndex = intStack[intStackPointer + 2];
                        definition.orientation = intStack[intStackPointer + 3];
                        CollisionBox.markVisible(definition, 0);
                    } else if (opcode == 1207) {
                        intStackPointer -= 2;
                        definition.slotCount = intStack[intStackPointer];
                        definition.clipMask = intStack[intStackPointer + 1];
                        CollisionBox.markVisible(definition, 0);
                    } else if (opcode == 1210) {
                        intStackPointer -= 4;
                        // Opcode 1210 takes an icon, a category and two 1/0 flags. The first flag
                        // chooses modelCount 9 over 8, and the second sets solid.
                        definition.mapIconId = intStack[intStackPointer];
                        definition.mapCategory = intStack[intStackPointer + 1];
                        if (intStack[intStackPointer + 2] == 1) {
                            definition.modelCount = 9;
                        } else {
                            definition.modelCount = 8;
                        }
                        if (intStack[intStackPointer + 3] == 1) {
                            definition.solid = true;
                        } else {
                            definition.solid = false;
                        }
                        if (definition.heightClass == -1) {
                            PacketWriter.writeMessage(28, definition.modelKey);
                        }
                    } else if (opcode == 1211) {
                        definition.modelCount = 5;
                        // Opcode 1211 takes ResourceCache.activeIndex as its icon and 0 as its
                        // category.
                        definition.mapIconId = ResourceCache.activeIndex;
                        definition.mapCategory = 0;
                        if (definition.heightClass == -1) {
                            PacketWriter.writeMessage(118, definition.modelKey);
                        }
                    } else {
                        throw new IllegalStateException(String.valueOf(opcode));
                    }
                }
            } else {
                ObjectDefinition definition;
                // Opcodes 1100 to 1199 and 2100 to 2199 set single properties. Most of them mark
                // the component, and for static components (heightClass -1) several also notify
                // another subsystem with the modelKey.
                if (opcode >= 2000) {
                    opcode -= 1000;
                    definition = ComponentLookup.find(intStack[--intStackPointer], (byte) 71);
                } else {
                    definition = active ? activeComponent : currentWidget;
                }
                if (opcode == 1100) {
                    intStackPointer -= 2;
                    // Opcode 1100 clamps rotationValue to the range 0 to extraTint - ruleIndex,
                    // and tagCount to 0 to ambientTint - brightness. The upper clamp runs first,
                    // so a negative range ends at 0. With extraTint 300, ruleIndex 100 and a value
                    // of 250, the result is 200.
                    definition.rotationValue =
                            intStack[intStackPointer];
                    if (definition.rotationValue > definition.extraTint - definition.ruleIndex) {
                        definition.rotationValue =
                                definition.extraTint - definition.ruleIndex;
                    }
                    if (definition.rotationValue < 0) {
                        definition.rotationValue = 0;
                    }
                    definition.tagCount =
                            intStack[intStackPointer + 1];
                    if (definition.tagCount > definition.ambientTint - definition.brightness) {
                        definition.tagCount =
                                definition.ambientTint - definition.brightness;
                    }
                    if (definition.tagCount < 0) {
                        definition.tagCount = 0;
                    }
                    CollisionBox.markVisible(definition, 0);
                    if (definition.heightClass == -1) {
                        ClipBoundsY.cancel(definition.modelKey, 12);
                    }
                } else if (opcode == 1101) {
                    definition.animationKey =
                            intStack[--intStackPointer];
                    CollisionBox.markVisible(definition, 0);
                    if (definition.heightClass == -1) {
                        KeyTable.flushInput(definition.modelKey, -125);
                    }
                } else if (opcode == 1102) {
                    definition.animated =
                            intStack[--intStackPointer] == 1;
                    CollisionBox.markVisible(definition, 0);
                } else if (opcode == 1103) {
                    definition.spawnLevel =
                            intStack[--intStackPointer];
                    CollisionBox.markVisible(definition, 0);
                } else if (opcode == 1104) {
                    definition.scaleUnit =
                            intStack[--intStackPointer];
                    CollisionBox.markVisible(definition, 0);
                } else if (opcode == 1105) {
                    // Opcode 1105 reuses opcode as a scratch variable. The component is marked
                    // only when modelId actually changes, but static components send their
                    // notification either way.
                    opcode =
                            intStack[--intStackPointer];
                    if (definition.modelId != opcode) {
                        definition.modelId = opcode;
                        CollisionBox.markVisible(definition, 0);
                    }
                    if (definition.heightClass == -1) {
                        LinkedNode2.showWidget(118, definition.modelKey);
                    }
                } else if (opcode == 1106) {
                    definition.clipType =
                            intStack[--intStackPointer];
                    CollisionBox.markVisible(definition, 0);
                } else if (opcode == 1107) {
                    definition.lit =
                            intStack[--intStackPointer] == 1;
                    CollisionBox.markVisible(definition, 0);
                } else if (opcode == 1108) {
                    definition.modelCount = 1;
                    definition.mapIconId =
                            intStack[--intStackPointer];
                    CollisionBox.markVisible(definition, 0);
                    if (definition.heightClass == -1) {
                        PacketWriter.writeMessage(80, definition.modelKey);
                    }
                } else if (opcode == 1109) {
                    intStackPointer -= 6;
                    definition.clipFlags = intStack[intStackPointer];
                    definition.seqIndex2 = intStack[intStackPointer + 1];
                    definition.depthValue = intStack[intStackPointer + 2];
                    definition.sizeY = intStack[intStackPointer + 3];
                    definition.heightOffset = intStack[intStackPointer + 4];
                    definition.viewRange = intStack[intStackPointer + 5];
                    CollisionBox.markVisible(definition, 0);
                    if (definition.heightClass == -1) {
                        OffsetState.invalidate(2, definition.modelKey);
                        ObjectDefinition3.notifyUpdate(10, definition.modelKey);
                    }
                } else if (opcode == 1110) {
                    // Opcode 1110 resets ambientBase, blockType and sceneCategory only when
                    // wallTexture changes.
                    opcode = intStack[--intStackPointer];
                    if (definition.wallTexture != opcode) {
                        definition.wallTexture = opcode;
                        definition.ambientBase = 0;
                        definition.blockType = 1;
                        definition.sceneCategory = 0;
                        CollisionBox.markVisible(definition, 0);
                    }
                    if (definition.heightClass == -1) {
                        Layout.refreshModel(definition.modelKey, 55);
                    }
                } else if (opcode == 1111) {
                    definition.interactable =
                            intStack[--intStackPointer] == 1;
                    CollisionBox.markVisible(definition, 0);
                } else if (opcode == 1112) {
                    String title = stringStack[--stringStackPointer];
                    // Opcode 1112 compares titles with equals, so setting the same text again
                    // skips the mark.
                    if (!title.equals(definition.title)) {
                        definition.title = title;
                        CollisionBox.markVisible(definition, 0);
                    }
                    if (definition.heightClass == -1) {
                        AppearanceSpec.playIcon(definition.modelKey, false);
                    }
                } else if (opcode == 1113) {
                    definition.cacheKey =
                            intStack[--intStackPointer];
                    CollisionBox.markVisible(definition, 0);
                    if (definition.heightClass == -1) {
                        ColorBlurFilter.enqueue(definition.modelKey, 16);
                    }
                } else if (opcode == 1114) {
                    intStackPointer -= 3;
                    definition.wallWidth = intStack[intStackPointer];
                    definition.contrast = intStack[intStackPointer + 1];
                    definition.ambientValue = intStack[intStackPointer + 2];
                    CollisionBox.markVisible(definition, 0);
                } else if (opcode == 1115) {
                    definition.occluding =
                            intStack[--intStackPointer] == 1;
                    CollisionBox.markVisible(definition, 0);
                } else if (opcode == 1116) {
                    definition.textureId =
                            intStack[--intStackPointer];
                    CollisionBox.markVisible(definition, 0);
                } else if (opcode == 1117) {
                    definition.recolorMask =
                            intStack[--intStackPointer];
                    CollisionBox.markVisible(definition, 0);
                } else if (opcode == 1118) {
                    definition.lowPriority =
                            intStack[--intStackPointer] == 1;
                    CollisionBox.markVisible(definition, 0);
                } else if (opcode == 1119) {
                    definition.mirrored =
                            intStack[--intStackPointer] == 1;
                    CollisionBox.markVisible(definition, 0);
                } else if (opcode == 1120) {
                    intStackPointer -= 2;
                    definition.extraTint =
                            intStack[intStackPointer];
                    definition.ambientTint =
                            intStack[intStackPointer + 1];
                    CollisionBox.markVisible(definition, 0);
                    // Opcode 1120 refreshes through ActorUpdater only components whose flags is 0,
                    // the type value that opcode 100 stores at creation.
                    if (definition.flags == 0) {
                        ActorUpdater.refresh(56, false, definition);
                    }
                } else if (opcode == 1121) {
                    intStackPointer -= 2;
                    // Opcode 1121 narrows both values to short, so 40000 is stored as -25536.
                    definition.fadeValue = (short) intStack[intStackPointer];
                    definition.maxDistance = (short) intStack[intStackPointer + 1];
                    CollisionBox.markVisible(definition, 0);
                } else if (opcode == 1122) {
                    definition.shadowed =
                            intStack[--intStackPointer] == 1;
                    CollisionBox.markVisible(definition, 0);
                } else if (opcode == 1123) {
                    definition.viewRange =
                            intStack[--intStackPointer];
                    CollisionBox.markVisible(definition, 0);
                    if (definition.heightClass == -1) {
                        OffsetState.invalidate(2, definition.modelKey);
                    }
                } else if (opcode == 1124) {
                    definition.fixedRotation =
                            intStack[--intStackPointer] == 1;
                    CollisionBox.markVisible(definition, 0);
                } else if (opcode == 1125) {
                    intStackPointer -= 2;
                    definition.offsetX = intStack[intStackPointer];
                    definition.textureTint = intStack[intStackPointer + 1];
                    CollisionBox.markVisible(definition, 0);
                } else if (opcode == 1126) {
                    definition.varpIndex =
                            intStack[--intStackPointer];
                    CollisionBox.markVisible(definition, 0);
                } else if (opcode == 1127) {
                    intStackPointer -= 2;
                    int slot = intStack[intStackPointer];
                    int gameId = intStack[intStackPointer + 1];
                    // Opcodes 1127 and 1128 store a parameter only when it differs from the
                    // entry's own value or label. Setting it to that value removes any override
                    // through clearLinks.
                    if (gameId != ByteSprite.activeScene.get(slot, -3934).value) {
                        definition.setIntParam(gameId, slot, true);
                    } else {
                        definition.clearLinks(slot, (byte) -122);
                    }
                } else if (opcode == 1128) {
                    int slot = intStack[--intStackPointer];
                    String value = stringStack[--stringStackPointer];
                    if (!ByteSprite.activeScene.get(slot, -3934).label.equals(value)) {
                        definition.setStringParam(-106, slot, value);
                    } else {
                        definition.clearLinks(slot, (byte) -62);
                    }
                } else {
                    throw new IllegalStateException(String.valueOf(opcode));
                }
            }
        } else {
            ObjectDefinition definition;
            // Opcodes 1000 to 1099 and 2000 to 2099 set layout. Opcode 1000 sets two position
            // fields and clamps the two modes to 0..5, so 7 becomes 5 and -1 becomes 0; the opcode
            // variable is reused for the first mode. relayout follows, and static components also
            // notify ValueTable.
            if (opcode >= 2000) {
                definition = ComponentLookup.find(intStack[--intStackPointer], (byte) 71);
                opcode -= 1000;
            } else {
                definition = active ? activeComponent : currentWidget;
            }
            if (opcode == 1000) {
                intStackPointer -= 4;
                definition.groupId =
                        intStack[intStackPointer];
                definition.mapSceneId =
                        intStack[intStackPointer + 1];
                opcode =
                        intStack[intStackPointer + 2];
                if (opcode < 0) {
                    opcode = 0;
                } else if (opcode > 5) {
                    opcode = 5;
                }
                int wallShape =
                        intStack[intStackPointer + 3];
                if (wallShape < 0) {
                    wallShape = 0;
                } else if (wallShape > 5) {
                    wallShape = 5;
                }
                definition.wallType = (byte) opcode;
                definition.wallShape = (byte) wallShape;
                CollisionBox.markVisible(definition, 0);
                DefinitionStore.relayout(definition, (byte) -126);
                if (definition.heightClass == -1) {
                    ValueTable.componentMoved(11, definition.modelKey);
                }
            } else if (opcode == 1001) {
                // Opcode 1001 sets two size fields, zeroes sizeZ and lightingValue, and clamps its
                // two modes to 0..4. Components of type 0 are refreshed after relayout.
                intStackPointer -= 4;
                definition.modelOffset = intStack[intStackPointer];
                definition.offset = intStack[intStackPointer + 1];
                definition.sizeZ = 0;
                definition.lightingValue = 0;
                opcode = intStack[intStackPointer + 2];
                if (opcode < 0) {
                    opcode = 0;
                } else if (opcode > 4) {
                    opcode = 4;
                }
                int wallFlags = intStack[intStackPointer + 3];
                if (wallFlags < 0) {
                    wallFlags = 0;
                } else if (wallFlags > 4) {
                    wallFlags = 4;
                }
                definition.floorType = (byte) opcode;
                definition.roofType = (byte) wallFlags;
                CollisionBox.markVisible(definition, 0);
                DefinitionStore.relayout(definition, (byte) 62);
                if (definition.flags == 0) {
                    ActorUpdater.refresh(87, false, definition);
                }
            } else if (opcode == 1003) {
                // Opcode 1003 sets castsShadow from a 1/0 value. It marks the component only on a
                // change, but static components always notify.
                boolean recursive = intStack[--intStackPointer] == 1;
                if (definition.castsShadow != recursive) {
                    definition.castsShadow = recursive;
                    CollisionBox.markVisible(definition, 0);
                }
                if (definition.heightClass == -1) {
                    HuffmanCodec.sendMessage(-22839, definition.modelKey);
                }
            } else if (opcode == 1004) {
                // Opcode 1004 sets two fields, then marks, relayouts and refreshes in the same way
                // as 1001.
                intStackPointer -= 2;
                definition.contourFlag = intStack[intStackPointer];
                definition.interactType = intStack[intStackPointer + 1];
                CollisionBox.markVisible(definition, 0);
                DefinitionStore.relayout(definition, (byte) 108);
                if (definition.flags == 0) {
                    ActorUpdater.refresh(91, false, definition);
                }
            } else if (opcode == 1005) {
                // Opcode 1005 stores a flag without marking or relayout.
                definition.hasWall = intStack[--intStackPointer] == 1;
            } else {
                throw new IllegalStateException(String.valueOf(opcode));
            }
        }
    }

	/**
	 * Handles opcodes 5000 to 9999 in blocks of 100: chat and quick chat, keys, world map, display
	 * modes, URLs and lighting, scripted camera, login, graphics and sound preferences and their
	 * getters, zoom and viewport limits, dates, lobby and world list, open interfaces, structs,
	 * account data and presets. Every handled opcode returns; anything that matches no check
	 * reaches the IllegalStateException at the end.
	 */
	private static final void executeClientOpcode(int opcode, boolean flag) {
		if (opcode < 5100) {
			if (opcode == 5000) {
				// Opcode 5000 pushes the public chat mode.
				intStack[intStackPointer++] = PublicChatSettings.mode;
				return;
			}
			if (opcode == 5001) {
				// Opcode 5001 pops the public, private and trade modes in push order. An unknown
				// private id falls back to ChatModes.defaultMode, so the packet never carries a
				// null mode. The three values are then sent as one byte each.
				intStackPointer -= 3;
				PublicChatSettings.mode = intStack[intStackPointer];
				PrivateChatSettings.mode = ChatText.modeForId(0, intStack[intStackPointer + 1]);
				if (PrivateChatSettings.mode == null) {
					PrivateChatSettings.mode = ChatModes.defaultMode;
				}
				TradeChatSettings.mode = intStack[intStackPointer + 2];
				chatSettingsPacketCount++;
				ItemSlotRenderer.showMessage((byte) 118, ChatFilterPackets.updateFilters);
				Output.stream.writeByte((byte) -82, PublicChatSettings.mode);
				Output.stream.writeByte((byte) -82, PrivateChatSettings.mode.id);
				Output.stream.writeByte((byte) -82, TradeChatSettings.mode);
				return;
			}
			if (opcode == 5002) {
				stringStackPointer -= 2;
				String name = stringStack[stringStackPointer];
				String text = stringStack[stringStackPointer + 1];
				intStackPointer -= 2;
				int reason = intStack[intStackPointer];
				int option = intStack[intStackPointer + 1];
				// Opcode 5002 pops a name and a text, then two ints, and caps the text at 80
				// characters. The leading byte is the payload size: both encoded strings plus 2
				// for the reason and option bytes. The reason is sent as its value minus 1.
				if (text == null) {
					text = "";
				}
				if (text.length() > 80) {
					text = text.substring(0, 80);
				}
				ScriptInterpreter.messagePacketCount++;
				ItemSlotRenderer.showMessage((byte) 118, MessagePackets.sendMessage);
				Output.stream.writeByte((byte) -82, ChatText.encodedLength(1, name) + 2 + ChatText.encodedLength(1, text));
				Output.stream.writeString(name, -121);
				Output.stream.writeByte((byte) -82, reason - 1);
				Output.stream.writeByte((byte) -82, option);
				Output.stream.writeString(text, -119);
				return;
			}
			if (opcode == 5003) {
				// Opcodes 5003 to 5025 read channel member fields by index. A missing member or
				// field pushes an empty string, -1 or 0.
				ChannelMember member = ChannelMembers.get(intStack[--intStackPointer], 0);
				String value = "";
				if (member != null && member.name != null) {
					value = member.name;
				}
				stringStack[stringStackPointer++] = value;
				return;
			}
			if (opcode == 5004) {
				ChannelMember member = ChannelMembers.get(intStack[--intStackPointer], 0);
				int value = -1;
				if (member != null) {
					value = member.world;
				}
				intStack[intStackPointer++] = value;
				return;
			}
			if (opcode == 5005) {
				if (PrivateChatSettings.mode == null) {
					intStack[intStackPointer++] = -1;
					return;
				}
				intStack[intStackPointer++] = PrivateChatSettings.mode.id;
				return;
			}
			if (opcode == 5006) {
				// Opcode 5006 sends the popped value as a single byte.
				int value = intStack[--intStackPointer];
				ItemSlotRenderer.showMessage((byte) 118, ValuePackets.sendValue);
				Output.stream.writeByte((byte) -82, value);
				return;
			}
			if (opcode == 5008) {
				processChatInput(stringStack[--stringStackPointer], opcode);
				return;
			}
			if (opcode == 5009) {
				stringStackPointer -= 2;
				String recipient = stringStack[stringStackPointer];
				String text = stringStack[stringStackPointer + 1];
				// Private messages are dropped without sending anything when the privilege level
				// is 0 and either chat is restricted without an override or the client is muted;
				// the counter is left unchanged.
				if (Input2.privilegeLevel == 0 && (ChatRestrictions.restricted && !ChatRestrictionOverride.lifted || ClientState.muted)) {
					return;
				}
				privateMessagePacketCount++;
				ItemSlotRenderer.showMessage((byte) 118, PrivateMessagePackets.sendPrivate);
				Output.stream.writeByte((byte) -82, 0);
				// Uses the same layout as processChatInput: a zero placeholder, the recipient, the
				// encoded text, and then the size since the placeholder.
				int start = Output.stream.position;
				Output.stream.writeString(recipient, -124);
				TextEncoder.encode(Output.stream, text, true);
				Output.stream.writeLengthByte(-12951, Output.stream.position - start);
				return;
			}
			if (opcode == 5010) {
				ChannelMember member = ChannelMembers.get(intStack[--intStackPointer], 0);
				String value = "";
				if (member != null && member.displayName != null) {
					value = member.displayName;
				}
				stringStack[stringStackPointer++] = value;
				return;
			}
			if (opcode == 5011) {
				ChannelMember member = ChannelMembers.get(intStack[--intStackPointer], 0);
				String value = "";
				if (member != null && member.previousName != null) {
					value = member.previousName;
				}
				stringStack[stringStackPointer++] = value;
				return;
			}
			if (opcode == 5012) {
				ChannelMember member = ChannelMembers.get(intStack[--intStackPointer], 0);
				int value = -1;
				if (member != null) {
					value = member.rank;
				}
				intStack[intStackPointer++] = value;
				return;
			}
			if (opcode == 5015) {
				String name;
				// Opcodes 5015 and 5020 use lastTexture's name when present, through buildLabel
				// and getDisplayName respectively, and Login.username otherwise.
				if (MipmapGenerator.lastTexture != null && MipmapGenerator.lastTexture.nameText != null) {
					name = MipmapGenerator.lastTexture.buildLabel(true, true);
				} else {
					name = Login.username;
				}
				stringStack[stringStackPointer++] = name;
				return;
			}
			if (opcode == 5016) {
				intStack[intStackPointer++] = TradeChatSettings.mode;
				return;
			}
			if (opcode == 5017) {
				intStack[intStackPointer++] = ListStatus.state;
				return;
			}
			if (opcode == 5018) {
				ChannelMember member = ChannelMembers.get(intStack[--intStackPointer], 0);
				int value = 0;
				if (member != null) {
					value = member.flags;
				}
				intStack[intStackPointer++] = value;
				return;
			}
			if (opcode == 5019) {
				ChannelMember member = ChannelMembers.get(intStack[--intStackPointer], 0);
				String value = "";
				if (member != null && member.worldName != null) {
					value = member.worldName;
				}
				stringStack[stringStackPointer++] = value;
				return;
			}
			if (opcode == 5020) {
				String name;
				if (MipmapGenerator.lastTexture != null && MipmapGenerator.lastTexture.nameText != null) {
					name = MipmapGenerator.lastTexture.getDisplayName(-1, false);
				} else {
					name = Login.username;
				}
				stringStack[stringStackPointer++] = name;
				return;
			}
			if (opcode == 5023) {
				ChannelMember member = ChannelMembers.get(intStack[--intStackPointer], 0);
				int value = -1;
				if (member != null) {
					value = member.status;
				}
				intStack[intStackPointer++] = value;
				return;
			}
			if (opcode == 5024) {
				ChannelMember member = ChannelMembers.get(intStack[--intStackPointer], 0);
				int value = -1;
				if (member != null) {
					value = member.icon;
				}
				intStack[intStackPointer++] = value;
				return;
			}
			if (opcode == 5025) {
				ChannelMember member = ChannelMembers.get(intStack[--intStackPointer], 0);
				String value = "";
				if (member != null && member.clanName != null) {
					value = member.clanName;
				}
				stringStack[stringStackPointer++] = value;
				return;
			}
			if (opcode == 5050) {
				int menuId = intStack[--intStackPointer];
				// Opcodes 5050 to 5057 and 5062 to 5065 read quick-chat menus and phrases. Counts
				// for missing arrays are 0, while indexed reads assume a valid index.
				stringStack[stringStackPointer++] = PixelRenderer.resourceCache.loadDefinition(32767, menuId).name;
				return;
			}
			if (opcode == 5051) {
				int menuId = intStack[--intStackPointer];
				QuickChatMenu menu = PixelRenderer.resourceCache.loadDefinition(32767, menuId);
				if (menu.submenuIds == null) {
					intStack[intStackPointer++] = 0;
					return;
				}
				intStack[intStackPointer++] = menu.submenuIds.length;
				return;
			}
			if (opcode == 5052) {
				intStackPointer -= 2;
				int menuId = intStack[intStackPointer];
				int index = intStack[intStackPointer + 1];
				int submenuId = PixelRenderer.resourceCache.loadDefinition(32767, menuId).submenuIds[index];
				intStack[intStackPointer++] = submenuId;
				return;
			}
			if (opcode == 5053) {
				int menuId = intStack[--intStackPointer];
				QuickChatMenu menu = PixelRenderer.resourceCache.loadDefinition(32767, menuId);
				if (menu.messageIds == null) {
					intStack[intStackPointer++] = 0;
					return;
				}
				intStack[intStackPointer++] = menu.messageIds.length;
				return;
			}
			if (opcode == 5054) {
				intStackPointer -= 2;
				int menuId = intStack[intStackPointer];
				int index = intStack[intStackPointer + 1];
				intStack[intStackPointer++] = PixelRenderer.resourceCache.loadDefinition(32767, menuId).messageIds[index];
				return;
			}
			if (opcode == 5055) {
				int phraseId = intStack[--intStackPointer];
				stringStack[stringStackPointer++] = QuickChatMessages.loader.get(27993, phraseId).getText(80);
				return;
			}
			if (opcode == 5056) {
				int phraseId = intStack[--intStackPointer];
				QuickChatPhrase phrase = QuickChatMessages.loader.get(27993, phraseId);
				if (phrase.responseIds == null) {
					intStack[intStackPointer++] = 0;
					return;
				}
				intStack[intStackPointer++] = phrase.responseIds.length;
				return;
			}
			if (opcode == 5057) {
				intStackPointer -= 2;
				int phraseId = intStack[intStackPointer];
				int index = intStack[intStackPointer + 1];
				intStack[intStackPointer++] = QuickChatMessages.loader.get(27993, phraseId).responseIds[index];
				return;
			}
			if (opcode == 5058) {
				// Opcode 5058 starts composing a phrase, with one value slot per dynamic part.
				quickChatInput = new QuickChatInput();
				quickChatInput.phraseId = intStack[--intStackPointer];
				quickChatInput.phrase = QuickChatMessages.loader.get(27993, quickChatInput.phraseId);
				quickChatInput.values = new int[quickChatInput.phrase.getDynamicCount(0)];
				return;
			}
			if (opcode == 5059) {
				ScriptInterpreter.quickChatPacketCount++;
				ItemSlotRenderer.showMessage((byte) 118, db.quickChatPacket);
				// Opcodes 5059, 5060 and 5061 write a zero size placeholder, the phrase id as a
				// short and the encoded values, and then the size. 5059 and 5061 differ only in
				// their leading byte, 0 or 1; 5060 writes a recipient name in that place.
				Output.stream.writeByte((byte) -82, 0);
				int start = Output.stream.position;
				Output.stream.writeByte((byte) -82, 0);
				Output.stream.writeShort(quickChatInput.phraseId, 1502242504);
				quickChatInput.phrase.encode(Output.stream, (byte) -61, quickChatInput.values);
				Output.stream.writeLengthByte(-12951, Output.stream.position - start);
				return;
			}
			if (opcode == 5060) {
				String recipient = stringStack[--stringStackPointer];
				ScriptInterpreter.privateQuickChatPacketCount++;
				ItemSlotRenderer.showMessage((byte) 118, QuickChatPackets.sendPrivate);
				Output.stream.writeByte((byte) -82, 0);
				int start = Output.stream.position;
				Output.stream.writeString(recipient, 71);
				Output.stream.writeShort(quickChatInput.phraseId, 1502242504);
				quickChatInput.phrase.encode(Output.stream, (byte) -61, quickChatInput.values);
				Output.stream.writeLengthByte(-12951, Output.stream.position - start);
				return;
			}
			if (opcode == 5061) {
				ScriptInterpreter.quickChatPacketCount++;
				ItemSlotRenderer.showMessage((byte) 118, db.quickChatPacket);
				Output.stream.writeByte((byte) -82, 0);
				int start = Output.stream.position;
				Output.stream.writeByte((byte) -82, 1);
				Output.stream.writeShort(quickChatInput.phraseId, 1502242504);
				quickChatInput.phrase.encode(Output.stream, (byte) -61, quickChatInput.values);
				Output.stream.writeLengthByte(-12951, Output.stream.position - start);
				return;
			}
			if (opcode == 5062) {
				intStackPointer -= 2;
				int menuId = intStack[intStackPointer];
				int index = intStack[intStackPointer + 1];
				intStack[intStackPointer++] = PixelRenderer.resourceCache.loadDefinition(32767, menuId).submenuKeys[index];
				return;
			}
			if (opcode == 5063) {
				intStackPointer -= 2;
				int menuId = intStack[intStackPointer];
				int index = intStack[intStackPointer + 1];
				intStack[intStackPointer++] = PixelRenderer.resourceCache.loadDefinition(32767, menuId).messageKeys[index];
				return;
			}
			if (opcode == 5064) {
				intStackPointer -= 2;
				int menuId = intStack[intStackPointer];
				int key = intStack[intStackPointer + 1];
				// Opcodes 5064 and 5065 map a key char to a submenu or a message; a key of -1
				// pushes -1 without a lookup.
				if (key == -1) {
					intStack[intStackPointer++] = -1;
					return;
				}
				intStack[intStackPointer++] = PixelRenderer.resourceCache.loadDefinition(32767, menuId).findSubmenu((char) key, 32);
				return;
			}
			if (opcode == 5065) {
				intStackPointer -= 2;
				int menuId = intStack[intStackPointer];
				int key = intStack[intStackPointer + 1];
				if (key == -1) {
					intStack[intStackPointer++] = -1;
					return;
				}
				intStack[intStackPointer++] = PixelRenderer.resourceCache.loadDefinition(32767, menuId).findMessage((char) key, 117);
				return;
			}
			if (opcode == 5066) {
				int phraseId = intStack[--intStackPointer];
				intStack[intStackPointer++] = QuickChatMessages.loader.get(27993, phraseId).getDynamicCount(0);
				return;
			}
			if (opcode == 5067) {
				intStackPointer -= 2;
				int phraseId = intStack[intStackPointer];
				int paramIndex = intStack[intStackPointer + 1];
				// Opcode 5067 pushes the type of a phrase parameter. Opcode 5070 requires that
				// type to be 0 and throws "bad command" otherwise.
				int type = QuickChatMessages.loader.get(27993, phraseId).getParam(paramIndex, (byte) -107).type;
				intStack[intStackPointer++] = type;
				return;
			}
			if (opcode == 5068) {
				intStackPointer -= 2;
				int index = intStack[intStackPointer];
				int value = intStack[intStackPointer + 1];
				// Opcodes 5068 and 5069 store a value at an index of the phrase being composed;
				// the index must be below the dynamic count set up by 5058.
				quickChatInput.values[index] = value;
				return;
			}
			if (opcode == 5069) {
				intStackPointer -= 2;
				int index = intStack[intStackPointer];
				int value = intStack[intStackPointer + 1];
				quickChatInput.values[index] = value;
				return;
			}
			if (opcode == 5070) {
				intStackPointer -= 3;
				int phraseId = intStack[intStackPointer];
				int paramIndex = intStack[intStackPointer + 1];
				int value = intStack[intStackPointer + 2];
				QuickChatPhrase phrase = QuickChatMessages.loader.get(27993, phraseId);
				if (phrase.getParam(paramIndex, (byte) -93).type != 0) {
					throw new RuntimeException("bad command");
				}
				intStack[intStackPointer++] = phrase.resolveValue(-59, value, paramIndex);
				return;
			}
			if (opcode == 5071) {
				// Opcode 5071 pops the string before the flag, starts a search and pushes the
				// result count. 5072 and 5073 step through and rewind the shared cursor in the
				// same way as 4211 and 4212.
				ModelRenderBuffer.searchNames(stringStack[--stringStackPointer], 16711935, intStack[--intStackPointer] == 1);
				intStack[intStackPointer++] = ChainNode.nodeCount;
				return;
			}
			if (opcode == 5072) {
				if (CameraScroller.stateData != null && SceneManager.loadCount < ChainNode.nodeCount) {
					intStack[intStackPointer++] = CameraScroller.stateData[SceneManager.loadCount++] & 0xffff;
					return;
				}
				intStack[intStackPointer++] = -1;
				return;
			}
			if (opcode == 5073) {
				SceneManager.loadCount = 0;
				return;
			}
		} else if (opcode < 5200) {
			if (opcode == 5100) {
				// Opcodes 5100 to 5102 each push 1 while their key code is held down.
				if (Keyboard.instance.isKeyDown(86, -117)) {
					intStack[intStackPointer++] = 1;
					return;
				}
				intStack[intStackPointer++] = 0;
				return;
			}
			if (opcode == 5101) {
				if (Keyboard.instance.isKeyDown(82, -119)) {
					intStack[intStackPointer++] = 1;
					return;
				}
				intStack[intStackPointer++] = 0;
				return;
			}
			if (opcode == 5102) {
				if (Keyboard.instance.isKeyDown(81, -114)) {
					intStack[intStackPointer++] = 1;
					return;
				}
				intStack[intStackPointer++] = 0;
				return;
			}
		} else if (opcode < 5300) {
			if (opcode == 5200) {
				// Opcodes 5200 to 5237 drive the world map: 5200 sets the zoom, 5201 reads the
				// zoom factor and 5205 focuses an area id.
				WorldMapControl.setZoom(true, intStack[--intStackPointer]);
				return;
			}
			if (opcode == 5201) {
				intStack[intStackPointer++] = ZoomLevels.getZoomFactor(-83);
				return;
			}
			if (opcode == 5205) {
				WorldMapFocus.focus(121, intStack[--intStackPointer], -1, false, -1);
				return;
			}
			// Coordinates are packed as plane << 28 | x << 14 | y.
			if (opcode == 5206) {
				int coord = intStack[--intStackPointer];
				// x and y get 14 bits each, so values up to 16383 fit: 52428800 + 3200 decodes to
				// x 3200 and y 3200.
				MapArea area = WorldMap.areaAt(coord >> 14 & 0x3fff, coord & 0x3fff);
				if (area == null) {
					intStack[intStackPointer++] = -1;
					return;
				}
				intStack[intStackPointer++] = area.id;
				return;
			}
			if (opcode == 5207) {
				MapArea area = WorldMap.areaForId(intStack[--intStackPointer]);
				if (area != null && area.name != null) {
					stringStack[stringStackPointer++] = area.name;
					return;
				}
				stringStack[stringStackPointer++] = "";
				return;
			}
			if (opcode == 5208) {
				// Opcode 5208 pushes the map mouse x and y. Opcode 5209 pushes the map centre,
				// offset by the map origin.
				intStack[intStackPointer++] = WorldMapMouse.x;
				intStack[intStackPointer++] = RenderOptions.mapMouseY;
				return;
			}
			if (opcode == 5209) {
				intStack[intStackPointer++] = MapScroll.centreX + WorldMap.originX;
				intStack[intStackPointer++] = MapView.centreY + WorldMap.originY;
				return;
			}
			if (opcode == 5210) {
				MapArea area = WorldMap.areaForId(intStack[--intStackPointer]);
				if (area == null) {
					intStack[intStackPointer++] = 0;
					intStack[intStackPointer++] = 0;
					return;
				}
				// Opcode 5210 unpacks an area's origin, and 5211 pushes its width and height as
				// max minus min; an unknown area pushes 0, 0.
				intStack[intStackPointer++] = area.origin >> 14 & 0x3fff;
				intStack[intStackPointer++] = area.origin & 0x3fff;
				return;
			}
			if (opcode == 5211) {
				MapArea area = WorldMap.areaForId(intStack[--intStackPointer]);
				if (area == null) {
					intStack[intStackPointer++] = 0;
					intStack[intStackPointer++] = 0;
					return;
				}
				intStack[intStackPointer++] = area.maxX - area.minX;
				intStack[intStackPointer++] = area.maxY - area.minY;
				return;
			}
			if (opcode == 5212) {
				MapIcon icon = MapIcons.first(0);
				if (icon == null) {
					intStack[intStackPointer++] = -1;
					intStack[intStackPointer++] = -1;
					return;
				}
				intStack[intStackPointer++] = icon.type;
				// + binds tighter than <<, which binds tighter than |, so this is (plane << 28) |
				// ((x + originX) << 14) | (y + originY). Icon coordinates are turned into absolute
				// positions by adding the origin.
				int coord = icon.plane << 28 | icon.x + WorldMap.originX << 14 | icon.y + WorldMap.originY;
				intStack[intStackPointer++] = coord;
				return;
			}
			if (opcode == 5213) {
				MapIcon icon = MapIconIterator.next(0);
				if (icon == null) {
					intStack[intStackPointer++] = -1;
					intStack[intStackPointer++] = -1;
					return;
				}
				intStack[intStackPointer++] = icon.type;
				int coord = icon.plane << 28 | icon.x + WorldMap.originX << 14 | icon.y + WorldMap.originY;
				intStack[intStackPointer++] = coord;
				return;
			}
			if (opcode == 5214) {
				int coord = intStack[--intStackPointer];
				MapArea area = EnvironmentMapEffect.getSharedState((byte) 98);
				// Opcode 5214 converts the world coordinate into map space in coordinateBuffer,
				// taking bits 28 and 29 as the plane, and centres the map camera only when the
				// conversion succeeds.
				if (area != null && area.worldToMap(coord >> 14 & 0x3fff, 0, coord >> 28 & 3, coord & 0x3fff, coordinateBuffer)) {
					WorldMapCamera.centerOn(coordinateBuffer[1], -1914918544, coordinateBuffer[2]);
				}
				return;
			}
			if (opcode == 5215) {
				intStackPointer -= 2;
				int coord = intStack[intStackPointer];
				int areaId = intStack[intStackPointer + 1];
				NodeList areas = WorldMap.areasAt(coord >> 14 & 0x3fff, coord & 0x3fff);
				int found = 0;
				// Opcode 5215 walks every area at the coordinate and pushes 1 when any of them has
				// the id.
				for (MapArea area = (MapArea) areas.first((byte) 120); area != null; area = (MapArea) areas.next(0)) {
					if (area.id == areaId) {
						found = 1;
						break;
					}
				}
				if (found != 0) {
					intStack[intStackPointer++] = 1;
					return;
				}
				intStack[intStackPointer++] = 0;
				return;
			}
			if (opcode == 5218) {
				MapArea area = WorldMap.areaForId(intStack[--intStackPointer]);
				if (area == null) {
					intStack[intStackPointer++] = -1;
					return;
				}
				intStack[intStackPointer++] = area.zoomPercent;
				return;
			}
			if (opcode == 5220) {
				// Opcode 5220 pushes 1 when MapLoading.stage equals 100.
				intStack[intStackPointer++] = MapLoading.stage == 100 ? 1 : 0;
				return;
			}
			if (opcode == 5221) {
				int coord = intStack[--intStackPointer];
				WorldMapCamera.centerOn(coord >> 14 & 0x3fff, -1914918544, coord & 0x3fff);
				return;
			}
			if (opcode == 5222) {
				MapArea area = EnvironmentMapEffect.getSharedState((byte) 93);
				// Opcodes 5222 and 5225 convert map space to world space, and 5224 world to map.
				// Each pushes a pair, or -1, -1 when there is no current area or the conversion
				// fails.
				if (area != null) {
					if (area.mapToWorld(MapView.centreY + WorldMap.originY, coordinateBuffer, 0, MapScroll.centreX + WorldMap.originX)) {
						intStack[intStackPointer++] = coordinateBuffer[1];
						intStack[intStackPointer++] = coordinateBuffer[2];
						return;
					}
					intStack[intStackPointer++] = -1;
					intStack[intStackPointer++] = -1;
					return;
				}
				intStack[intStackPointer++] = -1;
				intStack[intStackPointer++] = -1;
				return;
			}
			if (opcode == 5223) {
				intStackPointer -= 2;
				int areaId = intStack[intStackPointer];
				int coord = intStack[intStackPointer + 1];
				WorldMapFocus.focus(124, areaId, coord & 0x3fff, false, coord >> 14 & 0x3fff);
				return;
			}
			if (opcode == 5224) {
				int coord = intStack[--intStackPointer];
				MapArea area = EnvironmentMapEffect.getSharedState((byte) 100);
				if (area != null) {
					if (area.worldToMap(coord >> 14 & 0x3fff, 0, coord >> 28 & 3, coord & 0x3fff, coordinateBuffer)) {
						intStack[intStackPointer++] = coordinateBuffer[1];
						intStack[intStackPointer++] = coordinateBuffer[2];
						return;
					}
					intStack[intStackPointer++] = -1;
					intStack[intStackPointer++] = -1;
					return;
				}
				intStack[intStackPointer++] = -1;
				intStack[intStackPointer++] = -1;
				return;
			}
			if (opcode == 5225) {
				int coord = intStack[--intStackPointer];
				MapArea area = EnvironmentMapEffect.getSharedState((byte) 123);
				if (area != null) {
					if (area.mapToWorld(coord & 0x3fff, coordinateBuffer, 0, coord >> 14 & 0x3fff)) {
						intStack[intStackPointer++] = coordinateBuffer[1];
						intStack[intStackPointer++] = coordinateBuffer[2];
						return;
					}
					intStack[intStackPointer++] = -1;
					intStack[intStackPointer++] = -1;
					return;
				}
				intStack[intStackPointer++] = -1;
				intStack[intStackPointer++] = -1;
				return;
			}
			if (opcode == 5226) {
				ScreenNode.resetState(122, intStack[--intStackPointer]);
				return;
			}
			if (opcode == 5227) {
				intStackPointer -= 2;
				int areaId = intStack[intStackPointer];
				int coord = intStack[intStackPointer + 1];
				// Opcodes 5223 and 5227 focus an area at a coordinate and differ only in the flag
				// they pass.
				WorldMapFocus.focus(104, areaId, coord & 0x3fff, true, coord >> 14 & 0x3fff);
				return;
			}
			if (opcode == 5228) {
				MapOptions.enabled = intStack[--intStackPointer] == 1;
				return;
			}
			if (opcode == 5229) {
				intStack[intStackPointer++] = MapOptions.enabled ? 1 : 0;
				return;
			}
			if (opcode == 5230) {
				MapSettings.selectCategory(155, intStack[--intStackPointer]);
				return;
			}
			if (opcode == 5231) {
				intStackPointer -= 2;
				int category = intStack[intStackPointer];
				// Opcodes 5231 and 5233 maintain sets of hidden categories and elements. Hiding
				// adds a node only when none is present, showing unlinks one only when present,
				// and a null set ignores both. Opcodes 5232 and 5234 push membership.
				int hidden = intStack[intStackPointer + 1] != 1 ? 0 : 1;
				if (MapCategoryFilters.hiddenCategories != null) {
					CacheNode2 entry = MapCategoryFilters.hiddenCategories.get(24, category);
					if (entry != null && hidden == 0) {
						entry.unlink(30604);
						return;
					}
					if (entry == null && hidden != 0) {
						CacheNode2 newEntry = new CacheNode2();
						MapCategoryFilters.hiddenCategories.put(category, -41, newEntry);
					}
				}
				return;
			}
			if (opcode == 5232) {
				int category = intStack[--intStackPointer];
				if (MapCategoryFilters.hiddenCategories != null) {
					CacheNode2 entry = MapCategoryFilters.hiddenCategories.get(85, category);
					intStack[intStackPointer++] = entry != null ? 1 : 0;
					return;
				}
				intStack[intStackPointer++] = 0;
				return;
			}
			if (opcode == 5233) {
				intStackPointer -= 2;
				int element = intStack[intStackPointer];
				int hidden = intStack[intStackPointer + 1] != 1 ? 0 : 1;
				if (MapElementFilters.hiddenElements != null) {
					CacheNode2 entry = MapElementFilters.hiddenElements.get(114, element);
					if (entry != null && hidden == 0) {
						entry.unlink(30604);
						return;
					}
					if (entry == null && hidden != 0) {
						CacheNode2 newEntry = new CacheNode2();
						MapElementFilters.hiddenElements.put(element, -37, newEntry);
					}
				}
				return;
			}
			if (opcode == 5234) {
				int element = intStack[--intStackPointer];
				if (MapElementFilters.hiddenElements != null) {
					CacheNode2 entry = MapElementFilters.hiddenElements.get(117, element);
					intStack[intStackPointer++] = entry != null ? 1 : 0;
					return;
				}
				intStack[intStackPointer++] = 0;
				return;
			}
			if (opcode == 5235) {
				// Opcode 5235 pushes the current area's id, or -1 when there is no area.
				intStack[intStackPointer++] = WorldMap.area != null ? WorldMap.area.id : -1;
				return;
			}
			if (opcode == 5236) {
				intStackPointer -= 2;
				int labelId = intStack[intStackPointer];
				int coord = intStack[intStackPointer + 1];
				// Opcode 5236 pushes the nearest node index for the label id, or -1 when none is
				// found.
				int labelIndex = NodeSearch.findNearestNode(labelId, 985, coord & 0x3fff, coord >> 14 & 0x3fff);
				if (labelIndex < 0) {
					intStack[intStackPointer++] = -1;
					return;
				}
				intStack[intStackPointer++] = labelIndex;
				return;
			}
			if (opcode == 5237) {
				WorldMapReset.reset(false);
				return;
			}
		} else if (opcode < 5400) {
			if (opcode == 5300) {
				intStackPointer -= 2;
				int width = intStack[intStackPointer];
				// Opcode 5300 pops two values and passes the second before the width. It then
				// pushes 1 when TileDefinition.frame exists after the attempt.
				PathFinder.tryPath(intStack[intStackPointer + 1], 3954, width, 3, false);
				intStack[intStackPointer++] = TileDefinition.frame != null ? 1 : 0;
				return;
			}
			if (opcode == 5301) {
				if (TileDefinition.frame != null) {
					PathFinder.tryPath(-1, 3954, -1, Preferences.instance.displayMode, false);
				}
				return;
			}
			if (opcode == 5302) {
				// Opcodes 5302 to 5305 list display modes. 5305 looks for the saved fullscreen
				// size and pushes its index, or -1 when no mode matches.
				ScreenSize[] modes = DisplayModes.list((byte) -122);
				intStack[intStackPointer++] = modes.length;
				return;
			}
			if (opcode == 5303) {
				int index = intStack[--intStackPointer];
				ScreenSize[] modes = DisplayModes.list((byte) -76);
				intStack[intStackPointer++] = modes[index].width;
				intStack[intStackPointer++] = modes[index].height;
				return;
			}
			if (opcode == 5305) {
				int width = Preferences.instance.fullscreenWidth;
				int height = Preferences.instance.fullscreenHeight;
				int found = -1;
				ScreenSize[] modes = DisplayModes.list((byte) -89);
				for (int index = 0; index < modes.length; index++) {
					ScreenSize mode = modes[index];
					if (mode.width == width && mode.height == height) {
						found = index;
						break;
					}
				}
				intStack[intStackPointer++] = found;
				return;
			}
			if (opcode == 5306) {
				intStack[intStackPointer++] = ViewState.getWindowMode(-128);
				return;
			}
			if (opcode == 5307) {
				int mode = intStack[--intStackPointer];
				// Opcodes 5307 and 5309 accept only modes 1 and 2 and ignore any other value after
				// popping it.
				if (mode >= 1 && mode <= 2) {
					PathFinder.tryPath(-1, 3954, -1, mode, false);
					return;
				}
				return;
			}
			if (opcode == 5308) {
				intStack[intStackPointer++] = Preferences.instance.displayMode;
				return;
			}
			if (opcode == 5309) {
				int mode = intStack[--intStackPointer];
				if (mode >= 1 && mode <= 2) {
					Preferences.instance.displayMode = mode;
					Preferences.instance.save(0, Platform.instance);
					return;
				}
				return;
			}
		} else if (opcode < 5500) {
			if (opcode == 5400) {
				stringStackPointer -= 2;
				String first = stringStack[stringStackPointer];
				String second = stringStack[stringStackPointer + 1];
				int value = intStack[--intStackPointer];
				ScriptInterpreter.textPairPacketCount++;
				ItemSlotRenderer.showMessage((byte) 118, MusicPlayer.namePairPacket);
				// Opcode 5400 sends two strings and a byte; the size byte is their encoded lengths
				// plus 1 for that byte.
				Output.stream.writeByte((byte) -82, ChatText.encodedLength(1, first) + ChatText.encodedLength(1, second) + 1);
				Output.stream.writeString(first, 94);
				Output.stream.writeString(second, 16);
				Output.stream.writeByte((byte) -82, value);
				return;
			}
			if (opcode == 5401) {
				intStackPointer -= 2;
				// Opcode 5401 stores an HSL form of the colour, then clears and flushes the cached
				// player and npc models and runs ModelRefresh.
				ColorPalette.colors[intStack[intStackPointer]] = (short) Colours.toHsl((byte) 125, intStack[intStackPointer + 1]);
				PlayerModels.cache.clear((byte) -12);
				PlayerModels.cache.reset(0);
				NpcModels.cache.flush((byte) -98);
				ModelRefresh.run((byte) 109);
				return;
			}
			if (opcode == 5405) {
				intStackPointer -= 2;
				int pathSet = intStack[intStackPointer];
				int pointCount = intStack[intStackPointer + 1];
				if (pathSet >= 0 && pathSet < 2) {
					// Opcode 5405 allocates two slots per point for path set 0 or 1, replacing any
					// earlier path in that set.
					CameraPaths.paths[pathSet] = new int[pointCount << 1][4];
				}
				return;
			}
			if (opcode == 5406) {
				intStackPointer -= 7;
				int pathSet = intStack[intStackPointer];
				// Opcode 5406 fills point n at slots 2n and 2n + 1, position first and control
				// second, so point 3 uses slots 6 and 7. Coordinates are unpacked and shifted <<
				// 9, and heights << 2; only the position row carries the speed. An invalid set or
				// point is ignored.
				int point = intStack[intStackPointer + 1] << 1;
				int position = intStack[intStackPointer + 2];
				int height = intStack[intStackPointer + 3];
				int controlPosition = intStack[intStackPointer + 4];
				int controlHeight = intStack[intStackPointer + 5];
				int speed = intStack[intStackPointer + 6];
				if (pathSet >= 0 && pathSet < 2 && CameraPaths.paths[pathSet] != null && point >= 0 && point < CameraPaths.paths[pathSet].length) {
					CameraPaths.paths[pathSet][point] = new int[]{(position >> 14 & 0x3fff) << 9, height << 2, (position & 0x3fff) << 9, speed};
					CameraPaths.paths[pathSet][point + 1] = new int[]{(controlPosition >> 14 & 0x3fff) << 9, controlHeight << 2, (controlPosition & 0x3fff) << 9};
				}
				return;
			}
			if (opcode == 5407) {
				// Opcode 5407 pushes the number of points, which is half the slot count.
				int pointCount = CameraPaths.paths[intStack[--intStackPointer]].length >> 1;
				intStack[intStackPointer++] = pointCount;
				return;
			}
			if (opcode == 5411) {
				// Opcode 5411 leaves fullscreen first. With a standalone frame it shuts
				// preferences down and exits the JVM; otherwise it opens the override URL or the
				// base URL.
				if (TileDefinition.frame != null) {
					PathFinder.tryPath(-1, 3954, -1, Preferences.instance.displayMode, false);
				}
				if (GameShell.frame != null) {
					Preferences.shutdown(60);
					System.exit(0);
					return;
				}
				String url = Urls.overrideUrl != null ? Urls.overrideUrl : ClientUrls.getBaseUrl(0);
				MovementUtil2.openBrowserUrl(Platform.instance, RendererInfo.type == 1, url, false, 55);
				return;
			}
			if (opcode == 5419) {
				String name = "";
				// Opcodes 5419 and 6905 prefer the account's display name and fall back to
				// decoding nameHash; with no account they push an empty string.
				if (Account.current != null) {
					if (Account.current.displayName != null) {
						name = (String) Account.current.displayName;
					} else {
						name = NameCodec.decodeName(Account.current.nameHash, (byte) 7);
					}
				}
				stringStack[stringStackPointer++] = name;
				return;
			}
			if (opcode == 5420) {
				// Opcode 5420 pushes 0 when standalone and 1 otherwise.
				intStack[intStackPointer++] = Platform.instance.standalone ? 0 : 1;
				return;
			}
			if (opcode == 5421) {
				if (TileDefinition.frame != null) {
					PathFinder.tryPath(-1, 3954, -1, Preferences.instance.displayMode, false);
				}
				String path = stringStack[--stringStackPointer];
				boolean newWindow = intStack[--intStackPointer] == 1;
				// Opcode 5421 appends the popped path to the base URL, and the popped flag decides
				// whether a new window is used.
				String url = new StringBuffer(String.valueOf(ClientUrls.getBaseUrl(0))).append(path).toString();
				MovementUtil2.openBrowserUrl(Platform.instance, RendererInfo.type == 1, url, newWindow, 86);
				return;
			}
			if (opcode == 5422) {
				stringStackPointer -= 2;
				String primary = stringStack[stringStackPointer];
				String secondary = stringStack[stringStackPointer + 1];
				int index = intStack[--intStackPointer];
				// Opcode 5422 stores each string at the index only when it is non-empty, creating
				// each array on first use with the current game's limit as its size.
				if (primary.length() > 0) {
					if (LoginScreen.primaryTexts == null) {
						LoginScreen.primaryTexts = new String[Limits.counts[Game.current.id]];
					}
					LoginScreen.primaryTexts[index] = primary;
				}
				if (secondary.length() > 0) {
					if (LoginTexts.secondaryTexts == null) {
						LoginTexts.secondaryTexts = new String[Limits.counts[Game.current.id]];
					}
					LoginTexts.secondaryTexts[index] = secondary;
				}
				return;
			}
			if (opcode == 5423) {
				System.out.println(stringStack[--stringStackPointer]);
				return;
			}
			if (opcode == 5424) {
				// Opcode 5424 pops eleven values in push order into scene lighting fields, passes
				// five of them to the scene renderer and drops the derived caches. customLighting
				// marks the override; opcode 5425 clears it after restoring the defaults.
				intStackPointer -= 11;
				SceneColours.ambient = intStack[intStackPointer];
				LoginTexts.diffuseColour = intStack[intStackPointer + 1];
				Lighting.intensity = intStack[intStackPointer + 2];
				Fog.colour = intStack[intStackPointer + 3];
				RenderUtil.lastMode = intStack[intStackPointer + 4];
				StatTracker.threshold = intStack[intStackPointer + 5];
				LightState.directionZ = intStack[intStackPointer + 6];
				ShadowSettings.density = intStack[intStackPointer + 7];
				FogSettings.distance = intStack[intStackPointer + 8];
				SkySettings.colour = intStack[intStackPointer + 9];
				SkyBox.id = intStack[intStackPointer + 10];
				Renderers.scene.setParameter((byte) 113, RenderUtil.lastMode);
				Renderers.scene.setParameter((byte) 127, StatTracker.threshold);
				Renderers.scene.setParameter((byte) 125, LightState.directionZ);
				Renderers.scene.setParameter((byte) 118, ShadowSettings.density);
				Renderers.scene.setParameter((byte) 122, FogSettings.distance);
				Session.lightCache = null;
				ModelCache.lit = null;
				GroundCache.tiles = null;
				SpriteCache.shaded = null;
				TextureCache.colours = null;
				SkyCache.gradient = null;
				FogCache.table = null;
				ShadowCache.map = null;
				id.customLighting = true;
				return;
			}
			if (opcode == 5425) {
				LightingReset.restore((byte) 89);
				id.customLighting = false;
				return;
			}
			if (opcode == 5426) {
				intStackPointer -= 2;
				MapSettings.primaryValue = intStack[intStackPointer];
				SecondarySettings.secondaryValue = intStack[intStackPointer + 1];
				return;
			}
			if (opcode == 5427) {
				intStackPointer -= 2;
				// Opcode 5427 pops two values but keeps only the second.
				ViewSettings.zoom = intStack[intStackPointer + 1];
				return;
			}
			if (opcode == 5428) {
				intStackPointer -= 2;
				int first = intStack[intStackPointer];
				int second = intStack[intStackPointer + 1];
				// Opcode 5428 pushes 1 when Content.isUnlocked agrees, passing the two popped ids
				// in reverse order.
				intStack[intStackPointer++] = Content.isUnlocked(second, true, first) ? 1 : 0;
				return;
			}
			if (opcode == 5429) {
				ClientCommands.execute(false, stringStack[--stringStackPointer], -70, false);
				return;
			}
			if (opcode == 5430) {
				// Opcodes 5430 and 5431 call into the browser page and ignore any failure.
				try {
					BrowserScript.call(GameShell.applet, 10049, "accountcreated");
					return;
				} catch (Throwable e) {
					return;
				}
			}
			if (opcode == 5431) {
				try {
					BrowserScript.call(GameShell.applet, 10049, "accountcreatestarted");
					return;
				} catch (Throwable e) {
					return;
				}
			}
		} else if (opcode < 5600) {
			if (opcode == 5500) {
				intStackPointer -= 4;
				int coord = intStack[intStackPointer];
				int height = intStack[intStackPointer + 1];
				int speed = intStack[intStackPointer + 2];
				// Opcodes 5500 and 5501 pop a packed coordinate, a height, a speed and a fourth
				// value. The coordinate is made scene-relative by subtracting the scene base, and
				// the height is shifted left by 2.
				CameraMotion.moveTo(intStack[intStackPointer + 3], speed, height << 2, (coord & 0x3fff) - ModelDecoder.releaseCount, (coord >> 14 & 0x3fff) - WorldOrigin.baseX, false, -53);
				return;
			}
			if (opcode == 5501) {
				intStackPointer -= 4;
				int coord = intStack[intStackPointer];
				int height = intStack[intStackPointer + 1];
				int speed = intStack[intStackPointer + 2];
				CameraTarget.lookAt(intStack[intStackPointer + 3], (coord >> 14 & 0x3fff) - WorldOrigin.baseX, (coord & 0x3fff) - ModelDecoder.releaseCount, speed, height << 2, -128);
				return;
			}
			if (opcode == 5502) {
				intStackPointer -= 6;
				// Opcode 5502 starts a scripted camera move. The position and target sets must be
				// below 2, and each start point needs a following point: for a path of 4 points
				// the start may be 0 to 2. Invalid input throws.
				int positionSet = intStack[intStackPointer];
				if (positionSet >= 2) {
					throw new RuntimeException();
				}
				ScriptedCamera.positionSet = positionSet;
				int positionPoint = intStack[intStackPointer + 1];
				if (positionPoint + 1 >= CameraPaths.paths[ScriptedCamera.positionSet].length >> 1) {
					throw new RuntimeException();
				}
				CameraSplines.positionPoint = positionPoint;
				CameraProgress.progress = 0;
				CameraSpeed.speed = intStack[intStackPointer + 2];
				CameraEasing.acceleration = intStack[intStackPointer + 3];
				int targetSet = intStack[intStackPointer + 4];
				if (targetSet >= 2) {
					throw new RuntimeException();
				}
				CameraTargetPath.targetSet = targetSet;
				int targetPoint = intStack[intStackPointer + 5];
				if (targetPoint + 1 >= CameraPaths.paths[CameraTargetPath.targetSet].length >> 1) {
					throw new RuntimeException();
				}
				CameraTargetPoint.targetPoint = targetPoint;
				FrameTransform.iterationCount = 3;
				return;
			}
			if (opcode == 5503) {
				ClientCommands.resetCamera(26061);
				return;
			}
			if (opcode == 5504) {
				intStackPointer -= 2;
				CameraAngle.set(126, intStack[intStackPointer], intStack[intStackPointer + 1], 0);
				return;
			}
			if (opcode == 5505) {
				// Opcodes 5505 and 5506 push camera angle values shifted right by 3.
				intStack[intStackPointer++] = (int) NullInputStream.mode >> 3;
				return;
			}
			if (opcode == 5506) {
				intStack[intStackPointer++] = (int) CameraYaw.value >> 3;
				return;
			}
			if (opcode == 5507) {
				CameraEffects.reset((byte) 18);
				return;
			}
			if (opcode == 5508) {
				Camera.unlock(1);
				return;
			}
			if (opcode == 5509) {
				CameraMotion.reset((byte) 60);
				return;
			}
			if (opcode == 5510) {
				CameraLock.release(-86);
				return;
			}
			if (opcode == 5511) {
				int coord = intStack[--intStackPointer];
				// Opcode 5511 clamps the coordinate into the loaded scene and stores it as (local
				// << 9) + 256, half of a 512-unit step; a local x of 10 becomes 5376.
				int x = coord >> 14 & 0x3fff;
				int y = coord & 0x3fff;
				int localX = x - WorldOrigin.baseX;
				if (localX < 0) {
					localX = 0;
				} else if (localX >= MapSize.width) {
					localX = MapSize.width;
				}
				int localY = y - ModelDecoder.releaseCount;
				if (localY < 0) {
					localY = 0;
				} else if (localY >= ObjectDefinition2.sceneLength) {
					localY = ObjectDefinition2.sceneLength;
				}
				DefinitionCache.flagIndex = (localX << 9) + 256;
				CameraTarget.targetZ = (localY << 9) + 256;
				FrameTransform.iterationCount = 4;
				return;
			}
			if (opcode == 5512) {
				CameraReset.apply(0);
				return;
			}
		} else if (opcode < 5700) {
			if (opcode == 5600) {
				stringStackPointer -= 2;
				String username = stringStack[stringStackPointer];
				String password = stringStack[stringStackPointer + 1];
				int option = intStack[--intStackPointer];
				// The login opcodes act only when SphereMapEffect.pendingState and both stages
				// have the required values; otherwise their popped values are discarded and
				// nothing happens.
				if (SphereMapEffect.pendingState != 3) {
					return;
				}
				if (LoginScreen.stage == 0 && WorldListFetch.stage == 0) {
					Login.username = username;
					LoginCredentials.password = password;
					LoginRequest.loginOption = option;
					// Opcode 5600 stores username, password and option before moving LoginScreen
					// to step 6. Opcode 5615 does the same without an option and moves to step 5,
					// closing any open connection first.
					LoginScreen.setStep(-22149, 6);
					return;
				}
				return;
			}
			if (opcode == 5601) {
				LoginScreen.cancel(-73);
				return;
			}
			if (opcode == 5602) {
				if (LoginScreen.stage == 0) {
					LoginResponse.secondaryCode = -2;
					LoginResponse.code = -2;
				}
				return;
			}
			if (opcode == 5603) {
				intStackPointer -= 4;
				// Opcodes 5603 to 5605 and 5621 lower their pointers before the state check, so a
				// rejected call still consumes its arguments; the values stay readable at the
				// lowered pointer.
				if (SphereMapEffect.pendingState != 3) {
					return;
				}
				if (LoginScreen.stage == 0 && WorldListFetch.stage == 0) {
					SceneState2.resetState(-125, intStack[intStackPointer + 1], intStack[intStackPointer + 2], intStack[intStackPointer + 3], intStack[intStackPointer]);
					return;
				}
				return;
			}
			if (opcode == 5604) {
				stringStackPointer--;
				if (SphereMapEffect.pendingState != 3) {
					return;
				}
				if (LoginScreen.stage == 0 && WorldListFetch.stage == 0) {
					// The string is read at the lowered pointer, which is where the popped value
					// sits.
					AudioEnvelope.resetLoginState(NameCodec.encode(stringStack[stringStackPointer], 28484), 0);
					return;
				}
				return;
			}
			if (opcode == 5605) {
				stringStackPointer -= 2;
				if (SphereMapEffect.pendingState != 3) {
					return;
				}
				if (LoginScreen.stage == 0 && WorldListFetch.stage == 0) {
					LoginSession.sendLogin((byte) 104, NameCodec.encode(stringStack[stringStackPointer], 28484), stringStack[stringStackPointer + 1], false);
					return;
				}
				return;
			}
			if (opcode == 5606) {
				// Opcode 5606 sets HslColor.state to -2 while no world-list fetch is running;
				// opcode 5609 reads it back.
				if (WorldListFetch.stage == 0) {
					HslColor.state = -2;
				}
				return;
			}
			if (opcode == 5607) {
				intStack[intStackPointer++] = LoginResponse.code;
				return;
			}
			if (opcode == 5608) {
				intStack[intStackPointer++] = LoginQueue.position;
				return;
			}
			if (opcode == 5609) {
				intStack[intStackPointer++] = HslColor.state;
				return;
			}
			if (opcode == 5610) {
				for (int index = 0; index < 5; index++) {
					// Opcode 5610 always pushes five strings, empty past the end of
					// WorldNames.names, and then clears the array.
					stringStack[stringStackPointer++] = WorldNames.names.length > index ? NameCodec.format(21, WorldNames.names[index]) : "";
				}
				WorldNames.names = null;
				return;
			}
			if (opcode == 5611) {
				intStack[intStackPointer++] = LoginInfo.remaining;
				return;
			}
			if (opcode == 5612) {
				// Opcode 5612 closes any connection and moves to step 9 with the option, but only
				// in pendingState 7 with both stages at 0.
				int option = intStack[--intStackPointer];
				if (SphereMapEffect.pendingState != 7) {
					return;
				}
				if (LoginScreen.stage == 0 && WorldListFetch.stage == 0) {
					if (ConnectionState.connection != null) {
						ConnectionState.connection.close(3289650);
						ConnectionState.connection = null;
					}
					LoginRequest.loginOption = option;
					LoginScreen.setStep(-22149, 9);
					return;
				}
				return;
			}
			if (opcode == 5613) {
				intStack[intStackPointer++] = LoginResponse.code;
				return;
			}
			if (opcode == 5615) {
				stringStackPointer -= 2;
				String username = stringStack[stringStackPointer];
				String password = stringStack[stringStackPointer + 1];
				if (SphereMapEffect.pendingState != 3) {
					return;
				}
				if (LoginScreen.stage == 0 && WorldListFetch.stage == 0) {
					if (ConnectionState.connection != null) {
						ConnectionState.connection.close(3289650);
						ConnectionState.connection = null;
					}
					Login.username = username;
					LoginCredentials.password = password;
					LoginScreen.setStep(-22149, 5);
					return;
				}
				return;
			}
			if (opcode == 5616) {
				ArrayCopier.reserve(1000000, false);
				return;
			}
			if (opcode == 5617) {
				intStack[intStackPointer++] = LoginResponse.secondaryCode;
				return;
			}
			if (opcode == 5618) {
				LoginMessages.show(false, true, intStack[--intStackPointer]);
				return;
			}
			if (opcode == 5619) {
				LoginMessages.show(true, true, intStack[--intStackPointer]);
				return;
			}
			if (opcode == 5620) {
				Credentials.load(false);
				// Opcode 5620 loads saved credentials and pushes 1 when that leaves a non-empty
				// username.
				if (SavedLogin.username != null && !"".equals(SavedLogin.username)) {
					intStack[intStackPointer++] = 1;
					return;
				}
				intStack[intStackPointer++] = 0;
				return;
			}
			if (opcode == 5621) {
				stringStackPointer -= 2;
				if (SphereMapEffect.pendingState != 3) {
					return;
				}
				if (LoginScreen.stage == 0 && WorldListFetch.stage == 0) {
					LoginSession.sendLogin((byte) 104, NameCodec.encode(stringStack[stringStackPointer], 28484), stringStack[stringStackPointer + 1], true);
					return;
				}
				return;
			}
			if (opcode == 5622) {
				Connection request = Platform.instance.openCacheFile(false, -25857, "3");
				// Opcode 5622 sleeps in 1 ms steps until the open request leaves status 0; status
				// 2 throws.
				while (request.status == 0) {
					ThreadUtil.sleep(-1, 1L);
				}
				if (request.status == 2) {
					throw new RuntimeException("Error opening file");
				}
				FileHandle file = (FileHandle) request.result;
				if (file.getFile((byte) 26).exists()) {
					ByteStream buffer = new ByteStream(50);
					try {
						file.read(buffer.data, 0, -20626, 50);
					} catch (IOException e) {}
				}
				try {
					file.close((byte) 106);
					return;
				} catch (Exception e) {
					return;
				}
			}
			if (opcode == 5623) {
				if (ClientCache.handle != null) {
					intStack[intStackPointer++] = 1;
					return;
				}
				intStack[intStackPointer++] = 0;
				return;
			}
			if (opcode == 5624) {
				// The high 32 bits of ClientInfo.uid are pushed first.
				intStack[intStackPointer++] = (int) (ClientInfo.uid >> 32);
				// The second value keeps the low 32 bits of the uid.
				intStack[intStackPointer++] = (int) (ClientInfo.uid & 0xffffffffL);
				return;
			}
		} else if (opcode < 6100) {
			if (opcode == 6001) {
				// Opcode 6001 clamps brightness to 1..4 and saves. Most setters that follow save
				// the preferences and clear GameConfig.modified; some also advance the input mode
				// or update the clock.
				int brightness = intStack[--intStackPointer];
				if (brightness < 1) {
					brightness = 1;
				}
				if (brightness > 4) {
					brightness = 4;
				}
				Preferences.instance.brightness = brightness;
				InputController.advanceMode(11);
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6002) {
				Preferences.instance.setRemoveRoofs(intStack[--intStackPointer] == 1, (byte) 89);
				InputController.advanceMode(11);
				GameClock.update((byte) -124);
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6003) {
				Preferences.instance.groundDecoration = intStack[--intStackPointer] == 1;
				GameClock.update((byte) -124);
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6005) {
				Preferences.instance.detailedTextures = intStack[--intStackPointer] == 1;
				InputController.advanceMode(11);
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6006) {
				Preferences.instance.idleAnimations = intStack[--intStackPointer] == 1;
				LocationSpawn.activeRenderer.setEnabled(!Preferences.instance.idleAnimations);
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6007) {
				Preferences.instance.particleSetting = intStack[--intStackPointer];
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6008) {
				Preferences.instance.flickeringLights = intStack[--intStackPointer] == 1;
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6009) {
				Preferences.instance.fog = intStack[--intStackPointer] == 1;
				InputController.advanceMode(11);
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6010) {
				Preferences.instance.characterShadows = intStack[--intStackPointer] == 1;
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6011) {
				int level = intStack[--intStackPointer];
				// Levels outside 0..2 become 0 rather than being clamped, so 3 resets to 0.
				if (level < 0 || level > 2) {
					level = 0;
				}
				Preferences.instance.setLevelValue(RendererInfo.type, (byte) -100, level);
				InputController.advanceMode(11);
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6012) {
				Preferences.instance.setActive((byte) -88, intStack[--intStackPointer] == 1, RendererInfo.type);
				StaticElementLoader.initAudio((byte) -127);
				AudioOutput.reset((byte) 88);
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6014) {
				Preferences.instance.sceneryShadows = intStack[--intStackPointer] == 1;
				InputController.advanceMode(11);
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6015) {
				Preferences.instance.groundBlending = intStack[--intStackPointer] == 1;
				InputController.advanceMode(11);
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6016) {
				int level = intStack[--intStackPointer];
				if (level < 0 || level > 2) {
					level = 0;
				}
				Preferences.instance.waterDetail = level;
				LevelSetting.apply(RendererInfo.type, (byte) 38);
				Preferences.instance.save(0, Platform.instance);
				return;
			}
			if (opcode == 6017) {
				Preferences.instance.lightingDetail = intStack[--intStackPointer] == 1;
				LightingUpdate.apply((byte) -127);
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6018) {
				// Opcodes 6018, 6020 and 6037 clamp the volume to 0..127; 6019 and 6038 clamp to
				// 0..255.
				int volume = intStack[--intStackPointer];
				if (volume < 0) {
					volume = 0;
				}
				if (volume > 127) {
					volume = 127;
				}
				Preferences.instance.soundEffectVolume = volume;
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6019) {
				int volume = intStack[--intStackPointer];
				if (volume < 0) {
					volume = 0;
				}
				if (volume > 255) {
					volume = 255;
				}
				// Music reacts only to a real change: from volume 0 it restarts the current track,
				// a change to 0 stops it, and anything else adjusts the volume. The stored value
				// is updated afterwards.
				if (volume != Preferences.instance.musicVolume) {
					if (Preferences.instance.musicVolume == 0 && Music.currentTrack != -1) {
						ClientActions.playMusic(LastModelHolder.lastModel, volume, 0, Music.currentTrack, false, 8956);
						MusicFade.fading = false;
					} else if (volume == 0) {
						MusicState.stop(-115);
						MusicFade.fading = false;
					} else {
						MusicPlayer.setVolume(volume, -1);
					}
					Preferences.instance.musicVolume = volume;
				}
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6020) {
				int volume = intStack[--intStackPointer];
				if (volume < 0) {
					volume = 0;
				}
				if (volume > 127) {
					volume = 127;
				}
				Preferences.instance.areaSoundVolume = volume;
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6021) {
				Preferences.instance.mapSceneryDetail = intStack[--intStackPointer] == 1;
				GameClock.update((byte) -124);
				return;
			}
			if (opcode == 6023) {
				int quality = intStack[--intStackPointer];
				// Opcode 6023 clamps quality to 0..2 but forces 0 when maxMemory is below 96, and
				// pushes 0 when forced, 1 otherwise.
				int forced = 0;
				if (quality < 0) {
					quality = 0;
				}
				if (quality > 2) {
					quality = 2;
				}
				if (Platform.maxMemory < 96) {
					quality = 0;
					forced = 1;
				}
				TextureQuality.set(quality, true);
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				intStack[intStackPointer++] = forced != 0 ? 0 : 1;
				return;
			}
			if (opcode == 6024) {
				int level = intStack[--intStackPointer];
				if (level < 0 || level > 2) {
					level = 0;
				}
				Preferences.instance.performanceLevel = level;
				Preferences.instance.save(0, Platform.instance);
				return;
			}
			if (opcode == 6025) {
				int level = intStack[--intStackPointer];
				// Opcode 6025 replaces negative levels, and levels above the maximum for the
				// available memory, with 0.
				if (level < 0 || level > GraphicsLimits.maxSamples(Platform.maxMemory, -32769)) {
					level = 0;
				}
				Preferences.instance.sampleLevel = level;
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6027) {
				int enabled = intStack[--intStackPointer];
				// Opcode 6027 stores the flag without saving.
				if (enabled < 0 || enabled > 1) {
					enabled = 0;
				}
				Preferences.instance.loadingScreen = enabled == 1;
				return;
			}
			if (opcode == 6028) {
				Preferences.instance.chatEffects = intStack[--intStackPointer] != 0;
				Preferences.instance.save(0, Platform.instance);
				return;
			}
			if (opcode == 6029) {
				Preferences.instance.particleSetting = intStack[--intStackPointer];
				Preferences.instance.save(0, Platform.instance);
				return;
			}
			if (opcode == 6030) {
				Preferences.instance.hdTextures = intStack[--intStackPointer] != 0;
				Preferences.instance.save(0, Platform.instance);
				InputController.advanceMode(11);
				return;
			}
			if (opcode == 6031) {
				int level = intStack[--intStackPointer];
				// Opcodes 6031 and 6032 replace values outside 0..5 with 2, and 6033 replaces
				// values outside 0..4 with 2.
				if (level < 0 || level > 5) {
					level = 2;
				}
				LevelSetting.apply(level, (byte) 29);
				return;
			}
			if (opcode == 6032) {
				int level = intStack[--intStackPointer];
				if (level < 0 || level > 5) {
					level = 2;
				}
				Preferences.instance.skyboxDetail = level;
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6033) {
				int level = intStack[--intStackPointer];
				if (level < 0 || level > 4) {
					level = 2;
				}
				Preferences.instance.drawDistance = level;
				Preferences.instance.save(0, Platform.instance);
				return;
			}
			if (opcode == 6034) {
				Preferences.instance.ambientSounds = intStack[--intStackPointer] == 1;
				Preferences.instance.save(0, Platform.instance);
				StaticElementLoader.initAudio((byte) -127);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6035) {
				Preferences.instance.terrainBlending = intStack[--intStackPointer] == 1;
				InputController.advanceMode(11);
				GameClock.update((byte) -124);
				return;
			}
			if (opcode == 6036) {
				int level = intStack[--intStackPointer];
				if (level < 0 || level > 2) {
					level = 0;
				}
				Preferences.instance.setBuildArea(false, level);
				Preferences.instance.save(0, Platform.instance);
				return;
			}
			if (opcode == 6037) {
				int volume = intStack[--intStackPointer];
				if (volume < 0) {
					volume = 0;
				}
				if (volume > 127) {
					volume = 127;
				}
				Preferences.instance.voiceVolume = volume;
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6038) {
				int volume = intStack[--intStackPointer];
				if (volume < 0) {
					volume = 0;
				}
				if (volume > 255) {
					volume = 255;
				}
				// Opcode 6038 changes playback only while the current track is ActionEvent2.title,
				// but stores the volume in every case.
				if (volume != Preferences.instance.soundtrackVolume && Music.currentTrack == ActionEvent2.title) {
					if (Preferences.instance.soundtrackVolume == 0) {
						ClientActions.playMusic(LastModelHolder.lastModel, volume, 0, Music.currentTrack, false, 8956);
						MusicFade.fading = false;
					} else if (volume == 0) {
						MusicState.stop(-103);
						MusicFade.fading = false;
					} else {
						MusicPlayer.setVolume(volume, -1);
					}
				}
				Preferences.instance.soundtrackVolume = volume;
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 6039) {
				int volume = intStack[--intStackPointer];
				// Opcode 6039 turns out-of-range values into 0 and saves only when the value
				// changes.
				if (volume > 255 || volume < 0) {
					volume = 0;
				}
				if (volume != Preferences.instance.interfaceVolume) {
					Preferences.instance.interfaceVolume = volume;
					Preferences.instance.save(0, Platform.instance);
					GameConfig.modified = false;
				}
				return;
			}
		} else if (opcode < 6200) {
			if (opcode == 6101) {
				// Opcodes 6101 to 6145 push the matching settings back.
				intStack[intStackPointer++] = Preferences.instance.brightness;
				return;
			}
			if (opcode == 6102) {
				intStack[intStackPointer++] = Preferences.instance.isRemoveRoofs(RendererInfo.type, true) ? 1 : 0;
				return;
			}
			if (opcode == 6103) {
				intStack[intStackPointer++] = Preferences.instance.groundDecoration ? 1 : 0;
				return;
			}
			if (opcode == 6105) {
				intStack[intStackPointer++] = Preferences.instance.detailedTextures ? 1 : 0;
				return;
			}
			if (opcode == 6106) {
				intStack[intStackPointer++] = Preferences.instance.idleAnimations ? 1 : 0;
				return;
			}
			if (opcode == 6107) {
				intStack[intStackPointer++] = Preferences.instance.particleSetting;
				return;
			}
			if (opcode == 6108) {
				intStack[intStackPointer++] = Preferences.instance.flickeringLights ? 1 : 0;
				return;
			}
			if (opcode == 6109) {
				intStack[intStackPointer++] = Preferences.instance.fog ? 1 : 0;
				return;
			}
			if (opcode == 6110) {
				intStack[intStackPointer++] = Preferences.instance.characterShadows ? 1 : 0;
				return;
			}
			if (opcode == 6111) {
				intStack[intStackPointer++] = Preferences.instance.getLevelValue(RendererInfo.type, (byte) 91);
				return;
			}
			if (opcode == 6112) {
				intStack[intStackPointer++] = Preferences.instance.isActive(false, RendererInfo.type) ? 1 : 0;
				return;
			}
			if (opcode == 6114) {
				intStack[intStackPointer++] = Preferences.instance.sceneryShadows ? 1 : 0;
				return;
			}
			if (opcode == 6115) {
				intStack[intStackPointer++] = Preferences.instance.groundBlending ? 1 : 0;
				return;
			}
			if (opcode == 6116) {
				intStack[intStackPointer++] = Preferences.instance.waterDetail;
				return;
			}
			if (opcode == 6117) {
				intStack[intStackPointer++] = Preferences.instance.lightingDetail ? 1 : 0;
				return;
			}
			if (opcode == 6118) {
				intStack[intStackPointer++] = Preferences.instance.soundEffectVolume;
				return;
			}
			if (opcode == 6119) {
				intStack[intStackPointer++] = Preferences.instance.musicVolume;
				return;
			}
			if (opcode == 6120) {
				intStack[intStackPointer++] = Preferences.instance.areaSoundVolume;
				return;
			}
			if (opcode == 6121) {
				intStack[intStackPointer++] = LocationSpawn.activeRenderer.isHardware() ? 1 : 0;
				return;
			}
			if (opcode == 6123) {
				intStack[intStackPointer++] = Quality.level;
				return;
			}
			if (opcode == 6124) {
				intStack[intStackPointer++] = Preferences.instance.performanceLevel;
				return;
			}
			if (opcode == 6125) {
				intStack[intStackPointer++] = Preferences.instance.sampleLevel;
				return;
			}
			if (opcode == 6126) {
				intStack[intStackPointer++] = LocationSpawn.activeRenderer.supportsShadows() ? 1 : 0;
				return;
			}
			if (opcode == 6127) {
				intStack[intStackPointer++] = Preferences.instance.loadingScreen ? 1 : 0;
				return;
			}
			if (opcode == 6128) {
				intStack[intStackPointer++] = Preferences.instance.chatEffects ? 1 : 0;
				return;
			}
			if (opcode == 6129) {
				intStack[intStackPointer++] = Preferences.instance.particleSetting;
				return;
			}
			if (opcode == 6130) {
				intStack[intStackPointer++] = Preferences.instance.hdTextures ? 1 : 0;
				return;
			}
			if (opcode == 6131) {
				intStack[intStackPointer++] = RendererInfo.type;
				return;
			}
			if (opcode == 6132) {
				intStack[intStackPointer++] = Preferences.instance.skyboxDetail;
				return;
			}
			if (opcode == 6133) {
				intStack[intStackPointer++] = Platform.instance.standalone && !Platform.instance.embedded ? 1 : 0;
				return;
			}
			if (opcode == 6134) {
				intStack[intStackPointer++] = GraphicsLimits.maxSamples(Platform.maxMemory, -32769);
				return;
			}
			if (opcode == 6135) {
				intStack[intStackPointer++] = Preferences.instance.drawDistance;
				return;
			}
			if (opcode == 6136) {
				intStack[intStackPointer++] = Preferences.instance.ambientSounds ? 1 : 0;
				return;
			}
			if (opcode == 6137) {
				// 1 when more than 256 MB of physical memory is reported (or it cannot be queried).
				int enoughMemory = 1;
				try {
					enoughMemory = jagmisc.getTotalPhysicalMemory() <= 268435456L ? 0 : 1;
				} catch (Throwable e) {}
				intStack[intStackPointer++] = enoughMemory != 0 ? 1 : 0;
				return;
			}
			if (opcode == 6138) {
				intStack[intStackPointer++] = Clock.benchmark(RendererInfo.type, -21664, 200);
				return;
			}
			if (opcode == 6139) {
				intStack[intStackPointer++] = Preferences.instance.getToolkitLevel(RendererInfo.type, true);
				return;
			}
			if (opcode == 6140) {
				int result = 0;
				// Opcode 6140 pushes 1 only when the toolkit is supported and maxMemory is below
				// 96.
				if (ToolkitSupport.isSupported(RendererInfo.type, -5) && Platform.maxMemory < 96) {
					result = 1;
				}
				intStack[intStackPointer++] = result;
				return;
			}
			if (opcode == 6141) {
				if (Platform.maxMemory < 96) {
					intStack[intStackPointer++] = 0;
					return;
				}
				intStack[intStackPointer++] = 2;
				return;
			}
			if (opcode == 6142) {
				intStack[intStackPointer++] = Preferences.instance.voiceVolume;
				return;
			}
			if (opcode == 6143) {
				intStack[intStackPointer++] = Preferences.instance.soundtrackVolume;
				return;
			}
			if (opcode == 6144) {
				intStack[intStackPointer++] = ClientFlags.lowMemory ? 1 : 0;
				return;
			}
			if (opcode == 6145) {
				intStack[intStackPointer++] = Preferences.instance.interfaceVolume;
				return;
			}
		} else if (opcode < 6300) {
			if (opcode == 6200) {
				intStackPointer -= 2;
				// Opcodes 6200 and 6201 set near and far zoom limits as shorts and replace zero or
				// negative values with defaults. A value above 32767 wraps negative, so 40000 also
				// falls back to the default.
				ZoomSettings.fixedNear = (short) intStack[intStackPointer];
				if (ZoomSettings.fixedNear <= 0) {
					ZoomSettings.fixedNear = 256;
				}
				ZoomDefaults.fixedFar = (short) intStack[intStackPointer + 1];
				if (ZoomDefaults.fixedFar <= 0) {
					ZoomDefaults.fixedFar = 205;
				}
				return;
			}
			if (opcode == 6201) {
				intStackPointer -= 2;
				ZoomLimits.resizableNear = (short) intStack[intStackPointer];
				if (ZoomLimits.resizableNear <= 0) {
					ZoomLimits.resizableNear = 256;
				}
				ZoomBounds.resizableFar = (short) intStack[intStackPointer + 1];
				if (ZoomBounds.resizableFar <= 0) {
					ZoomBounds.resizableFar = 320;
				}
				return;
			}
			if (opcode == 6202) {
				intStackPointer -= 4;
				// Opcode 6202 sets the minimum and maximum viewport width and height. Non-positive
				// minimums become 1, non-positive maximums become 32767, and a maximum below its
				// minimum is raised to match it.
				ViewportSize.minWidth = (short) intStack[intStackPointer];
				if (ViewportSize.minWidth <= 0) {
					ViewportSize.minWidth = 1;
				}
				Viewport.maxWidth = (short) intStack[intStackPointer + 1];
				if (Viewport.maxWidth <= 0) {
					Viewport.maxWidth = 32767;
				} else if (Viewport.maxWidth < ViewportSize.minWidth) {
					Viewport.maxWidth = ViewportSize.minWidth;
				}
				ViewportHeight.minHeight = (short) intStack[intStackPointer + 2];
				if (ViewportHeight.minHeight <= 0) {
					ViewportHeight.minHeight = 1;
				}
				ViewportLimits.maxHeight = (short) intStack[intStackPointer + 3];
				if (ViewportLimits.maxHeight <= 0) {
					ViewportLimits.maxHeight = 32767;
					return;
				}
				if (ViewportLimits.maxHeight < ViewportHeight.minHeight) {
					ViewportLimits.maxHeight = ViewportHeight.minHeight;
				}
				return;
			}
			if (opcode == 6203) {
				// Opcode 6203 draws the panel at frame size, then pushes PageState.pageCount and
				// InitFlags.initFlag.
				AssetCache.drawPanel(false, 0, 0, FrameSize.width, (byte) -112, FrameSize.height);
				intStack[intStackPointer++] = PageState.pageCount;
				intStack[intStackPointer++] = InitFlags.initFlag;
				return;
			}
			if (opcode == 6204) {
				intStack[intStackPointer++] = ZoomLimits.resizableNear;
				intStack[intStackPointer++] = ZoomBounds.resizableFar;
				return;
			}
			if (opcode == 6205) {
				intStack[intStackPointer++] = ZoomSettings.fixedNear;
				intStack[intStackPointer++] = ZoomDefaults.fixedFar;
				return;
			}
		} else if (opcode < 6400) {
			if (opcode == 6300) {
				// Opcode 6300 pushes minutes since the epoch, and 6301 pushes the day number on
				// formatDate's scale: current time / 86400000 - 11745.
				intStack[intStackPointer++] = (int) (FrameRenderer.getCurrentTime(0) / 60000L);
				return;
			}
			if (opcode == 6301) {
				intStack[intStackPointer++] = (int) (FrameRenderer.getCurrentTime(0) / 86400000L) - 11745;
				return;
			}
			if (opcode == 6302) {
				intStackPointer -= 3;
				int day = intStack[intStackPointer];
				int month = intStack[intStackPointer + 1];
				int year = intStack[intStackPointer + 2];
				calendar.clear();
				// Opcode 6302 builds noon on the given date, field 11 being HOUR_OF_DAY, with the
				// month 0-based as Calendar expects. Integer division truncates toward zero, so
				// times before 1970 would land a day late; a time 43200000 ms before the epoch
				// divides to 0, and the decrement makes it -1.
				calendar.set(11, 12);
				calendar.set(year, month, day);
				int days = (int) (calendar.getTime().getTime() / 86400000L) - 11745;
				if (year < 1970) {
					days--;
				}
				intStack[intStackPointer++] = days;
				return;
			}
			if (opcode == 6303) {
				calendar.clear();
				calendar.setTime(new Date(FrameRenderer.getCurrentTime(0)));
				intStack[intStackPointer++] = calendar.get(1);
				return;
			}
			if (opcode == 6304) {
				int year = intStack[--intStackPointer];
				// Opcode 6304 tests for a leap year: every 4 years before 1582, the Gregorian rule
				// from 1582 on, and (year + 1) % 4 for negative years. So 1500 and 2000 are leap
				// years, 1900 is not, and -1 is.
				int leap = 1;
				if (year < 0) {
					leap = (year + 1) % 4 != 0 ? 0 : 1;
				} else if (year < 1582) {
					leap = year % 4 != 0 ? 0 : 1;
				} else if (year % 4 != 0) {
					leap = 0;
				} else if (year % 100 != 0) {
					leap = 1;
				} else if (year % 400 != 0) {
					leap = 0;
				}
				intStack[intStackPointer++] = leap != 0 ? 1 : 0;
				return;
			}
		} else if (opcode < 6500) {
			if (opcode == 6405) {
				intStack[intStackPointer++] = CameraSplines.isActive((byte) 41) ? 1 : 0;
				return;
			}
			if (opcode == 6406) {
				intStack[intStackPointer++] = LightingUpdate.isEnabled(-1707434588) ? 1 : 0;
				return;
			}
		} else if (opcode < 6600) {
			if (opcode == 6500) {
				// Opcode 6500 asks for the lobby list once. Outside pendingState 7 with both
				// stages idle it pushes 1. Within 1000 ms of NameCodec.lastRequestTime it pushes 1
				// without sending. Otherwise it sends the request, or finds one already made, and
				// pushes 0.
				if (SphereMapEffect.pendingState == 7 && LoginScreen.stage == 0 && WorldListFetch.stage == 0) {
					if (LobbyState.requested) {
						intStack[intStackPointer++] = 0;
						return;
					}
					if (NameCodec.lastRequestTime > FrameRenderer.getCurrentTime(0) - 1000L) {
						intStack[intStackPointer++] = 1;
						return;
					}
					LobbyState.requested = true;
					ItemSlotRenderer.showMessage((byte) 118, Clock.lobbyPacket);
					Output.stream.writeInt(-1, PrivateMessagePackets.requestCode);
					intStack[intStackPointer++] = 0;
					return;
				}
				intStack[intStackPointer++] = 1;
				return;
			}
			if (opcode == 6501) {
				// Opcodes 6501 and 6502 step through the world list, pushing index, id, activity,
				// flag, country name, population, flags and host. An exhausted list pushes
				// placeholders of the same shape, so scripts always pop 5 ints and 3 strings.
				WorldEntry world = WorldList.first(65536);
				if (world != null) {
					intStack[intStackPointer++] = world.index;
					intStack[intStackPointer++] = world.id;
					stringStack[stringStackPointer++] = world.activity;
					Country country = world.getLocation(1);
					intStack[intStackPointer++] = country.flag;
					stringStack[stringStackPointer++] = country.name;
					intStack[intStackPointer++] = world.population;
					intStack[intStackPointer++] = world.flags;
					stringStack[stringStackPointer++] = world.host;
					return;
				}
				intStack[intStackPointer++] = -1;
				intStack[intStackPointer++] = 0;
				stringStack[stringStackPointer++] = "";
				intStack[intStackPointer++] = 0;
				stringStack[stringStackPointer++] = "";
				intStack[intStackPointer++] = 0;
				intStack[intStackPointer++] = 0;
				stringStack[stringStackPointer++] = "";
				return;
			}
			if (opcode == 6502) {
				WorldEntry world = WorldList.next(10);
				if (world != null) {
					intStack[intStackPointer++] = world.index;
					intStack[intStackPointer++] = world.id;
					stringStack[stringStackPointer++] = world.activity;
					Country country = world.getLocation(1);
					intStack[intStackPointer++] = country.flag;
					stringStack[stringStackPointer++] = country.name;
					intStack[intStackPointer++] = world.population;
					intStack[intStackPointer++] = world.flags;
					stringStack[stringStackPointer++] = world.host;
					return;
				}
				intStack[intStackPointer++] = -1;
				intStack[intStackPointer++] = 0;
				stringStack[stringStackPointer++] = "";
				intStack[intStackPointer++] = 0;
				stringStack[stringStackPointer++] = "";
				intStack[intStackPointer++] = 0;
				intStack[intStackPointer++] = 0;
				stringStack[stringStackPointer++] = "";
				return;
			}
			if (opcode == 6503) {
				int worldId = intStack[--intStackPointer];
				String text = stringStack[--stringStackPointer];
				if (SphereMapEffect.pendingState == 7 && LoginScreen.stage == 0 && WorldListFetch.stage == 0) {
					intStack[intStackPointer++] = WorldSwitch.request(40000, worldId, text) ? 1 : 0;
					return;
				}
				intStack[intStackPointer++] = 0;
				return;
			}
			if (opcode == 6504) {
				Preferences.instance.favouriteWorld = intStack[--intStackPointer];
				Preferences.instance.save(0, Platform.instance);
				return;
			}
			if (opcode == 6505) {
				intStack[intStackPointer++] = Preferences.instance.favouriteWorld;
				return;
			}
			if (opcode == 6506) {
				// Opcode 6506 does the same for one world id but without the index, so it pushes 4
				// ints and 3 strings.
				WorldEntry world = WorldList.find(intStack[--intStackPointer], (byte) 67);
				if (world != null) {
					intStack[intStackPointer++] = world.id;
					stringStack[stringStackPointer++] = world.activity;
					Country country = world.getLocation(1);
					intStack[intStackPointer++] = country.flag;
					stringStack[stringStackPointer++] = country.name;
					intStack[intStackPointer++] = world.population;
					intStack[intStackPointer++] = world.flags;
					stringStack[stringStackPointer++] = world.host;
					return;
				}
				intStack[intStackPointer++] = -1;
				stringStack[stringStackPointer++] = "";
				intStack[intStackPointer++] = 0;
				stringStack[stringStackPointer++] = "";
				intStack[intStackPointer++] = 0;
				intStack[intStackPointer++] = 0;
				stringStack[stringStackPointer++] = "";
				return;
			}
			if (opcode == 6507) {
				intStackPointer -= 4;
				int target = intStack[intStackPointer];
				boolean primary = intStack[intStackPointer + 1] == 1;
				// Opcode 6507 passes the third value first, the first value as the target, and the
				// fourth and second values as flags.
				LobbyRequests.send(intStack[intStackPointer + 2], target, intStack[intStackPointer + 3] == 1, primary, -116);
				return;
			}
			if (opcode == 6508) {
				LobbyActions.refresh(-108);
				return;
			}
			if (opcode == 6509) {
				if (SphereMapEffect.pendingState != 7) {
					return;
				}
				// Opcode 6509 pops its value only in pendingState 7; otherwise the value stays on
				// the stack.
				LobbyFlags.autoRefresh = intStack[--intStackPointer] == 1;
				return;
			}
			if (opcode == 6510) {
				intStack[intStackPointer++] = MusicState.count;
				return;
			}
			// 6511, a free op of the lobby's range, is this project's choice: the lobby's news entry of the index popped (NewsFetcher.getEntry, client.news), its description, name and label, or empty ones
			if (opcode == 6511) {
				int index = intStack[--intStackPointer];
				ConfigRecord entry = client.news == null ? null : client.news.getEntry(index, (byte) -80);
				stringStack[stringStackPointer++] = entry == null ? "" : entry.description;
				stringStack[stringStackPointer++] = entry == null ? "" : entry.name;
				stringStack[stringStackPointer++] = entry == null ? "" : entry.label;
				return;
			}
		} else if (opcode < 6700) {
			if (opcode == 6600) {
				Preferences.instance.lobbyMusic = intStack[--intStackPointer] == 1;
				Preferences.instance.save(0, Platform.instance);
				return;
			}
			if (opcode == 6601) {
				intStack[intStackPointer++] = Preferences.instance.lobbyMusic ? 1 : 0;
				return;
			}
		} else if (opcode < 6800 && WindowLocator.frameState == HostMode.current) {
			if (opcode == 6700) {
				// Opcode 6700 counts the interfaces in voiceCache, adding one for a modal
				// interface. Opcode 6701 indexes the same list, with the modal interface at 0 and
				// voiceCache walked after it.
				int count = MidiSynth.voiceCache.countNodes(-5643);
				if (Viewport.modalInterface != -1) {
					count++;
				}
				intStack[intStackPointer++] = count;
				return;
			}
			if (opcode == 6701) {
				int index = intStack[--intStackPointer];
				if (Viewport.modalInterface != -1) {
					if (index == 0) {
						intStack[intStackPointer++] = Viewport.modalInterface;
						return;
					}
					index--;
				}
				Helper entry = (Helper) MidiSynth.voiceCache.first(-44);
				while (index-- > 0) {
					entry = (Helper) MidiSynth.voiceCache.next(0);
				}
				intStack[intStackPointer++] = entry.linkedId;
				return;
			}
			if (opcode == 6702) {
				int interfaceId = intStack[--intStackPointer];
				if (ModelBuilder.modelData[interfaceId] == null) {
					stringStack[stringStackPointer++] = "";
					return;
				}
				String verb = ModelBuilder.modelData[interfaceId][0].menuAction;
				if (verb == null) {
					stringStack[stringStackPointer++] = "";
					return;
				}
				// Opcode 6702 pushes the first component's menuAction up to the first char with
				// code 58.
				stringStack[stringStackPointer++] = verb.substring(0, verb.indexOf(58));
				return;
			}
			if (opcode == 6703) {
				int interfaceId = intStack[--intStackPointer];
				if (ModelBuilder.modelData[interfaceId] == null) {
					intStack[intStackPointer++] = 0;
					return;
				}
				intStack[intStackPointer++] = ModelBuilder.modelData[interfaceId].length;
				return;
			}
			if (opcode == 6704) {
				intStackPointer -= 2;
				int interfaceId = intStack[intStackPointer];
				int componentIndex = intStack[intStackPointer + 1];
				if (ModelBuilder.modelData[interfaceId] == null) {
					stringStack[stringStackPointer++] = "";
					return;
				}
				String verb = ModelBuilder.modelData[interfaceId][componentIndex].menuAction;
				if (verb == null) {
					stringStack[stringStackPointer++] = "";
					return;
				}
				stringStack[stringStackPointer++] = verb;
				return;
			}
			if (opcode == 6705) {
				intStackPointer -= 2;
				int interfaceId = intStack[intStackPointer];
				int componentIndex = intStack[intStackPointer + 1];
				if (ModelBuilder.modelData[interfaceId] == null) {
					intStack[intStackPointer++] = 0;
					return;
				}
				intStack[intStackPointer++] = client.getComponentSettings(ModelBuilder.modelData[interfaceId][componentIndex]).tileY;
				return;
			}
			if (opcode == 6706) {
				return;
			}
			// Opcodes 6707 to 6716 invoke component actions 1 to 10.
			if (opcode == 6707) {
				intStackPointer -= 3;
				int interfaceId = intStack[intStackPointer];
				int componentIndex = intStack[intStackPointer + 1];
				// The component id packs the interface and the index: interface 548 and component
				// 12 give (548 << 16) | 12 = 35913740.
				CacheUtil.handleMenuAction(1, 2, intStack[intStackPointer + 2], "", interfaceId << 16 | componentIndex);
				return;
			}
			if (opcode == 6708) {
				intStackPointer -= 3;
				int interfaceId = intStack[intStackPointer];
				int componentIndex = intStack[intStackPointer + 1];
				CacheUtil.handleMenuAction(2, 2, intStack[intStackPointer + 2], "", interfaceId << 16 | componentIndex);
				return;
			}
			if (opcode == 6709) {
				intStackPointer -= 3;
				int interfaceId = intStack[intStackPointer];
				int componentIndex = intStack[intStackPointer + 1];
				CacheUtil.handleMenuAction(3, 2, intStack[intStackPointer + 2], "", interfaceId << 16 | componentIndex);
				return;
			}
			if (opcode == 6710) {
				intStackPointer -= 3;
				int interfaceId = intStack[intStackPointer];
				int componentIndex = intStack[intStackPointer + 1];
				CacheUtil.handleMenuAction(4, 2, intStack[intStackPointer + 2], "", interfaceId << 16 | componentIndex);
				return;
			}
			if (opcode == 6711) {
				intStackPointer -= 3;
				int interfaceId = intStack[intStackPointer];
				int componentIndex = intStack[intStackPointer + 1];
				CacheUtil.handleMenuAction(5, 2, intStack[intStackPointer + 2], "", interfaceId << 16 | componentIndex);
				return;
			}
			if (opcode == 6712) {
				intStackPointer -= 3;
				int interfaceId = intStack[intStackPointer];
				int componentIndex = intStack[intStackPointer + 1];
				CacheUtil.handleMenuAction(6, 2, intStack[intStackPointer + 2], "", interfaceId << 16 | componentIndex);
				return;
			}
			if (opcode == 6713) {
				intStackPointer -= 3;
				int interfaceId = intStack[intStackPointer];
				int componentIndex = intStack[intStackPointer + 1];
				CacheUtil.handleMenuAction(7, 2, intStack[intStackPointer + 2], "", interfaceId << 16 | componentIndex);
				return;
			}
			if (opcode == 6714) {
				intStackPointer -= 3;
				int interfaceId = intStack[intStackPointer];
				int componentIndex = intStack[intStackPointer + 1];
				CacheUtil.handleMenuAction(8, 2, intStack[intStackPointer + 2], "", interfaceId << 16 | componentIndex);
				return;
			}
			if (opcode == 6715) {
				intStackPointer -= 3;
				int interfaceId = intStack[intStackPointer];
				int componentIndex = intStack[intStackPointer + 1];
				CacheUtil.handleMenuAction(9, 2, intStack[intStackPointer + 2], "", interfaceId << 16 | componentIndex);
				return;
			}
			if (opcode == 6716) {
				intStackPointer -= 3;
				int interfaceId = intStack[intStackPointer];
				int componentIndex = intStack[intStackPointer + 1];
				CacheUtil.handleMenuAction(10, 2, intStack[intStackPointer + 2], "", interfaceId << 16 | componentIndex);
				return;
			}
			if (opcode == 6717) {
				intStackPointer -= 3;
				// Opcode 6717 finds a child by packed id and index, handles the menu selection,
				// then triggers the component with its settings.
				ObjectDefinition component = ComponentLookup.find(intStack[intStackPointer] << 16 | intStack[intStackPointer + 1], -1, intStack[intStackPointer + 2]);
				MenuEntry.handleSelection((byte) -62);
				SpriteLoader2 settings = client.getComponentSettings(component);
				ComponentEvents.trigger(component, settings.getFlags(false), (byte) 94, settings.tileX);
				return;
			}
		} else if (opcode < 6900) {
			if (opcode == 6800) {
				int structId = intStack[--intStackPointer];
				// Opcodes 6800 to 6804 read structs by id; 6800 turns a null name into an empty
				// string.
				Struct struct = GameConfig.structs.get(structId, (byte) 13);
				if (struct.name == null) {
					stringStack[stringStackPointer++] = "";
					return;
				}
				stringStack[stringStackPointer++] = struct.name;
				return;
			}
			if (opcode == 6801) {
				int structId = intStack[--intStackPointer];
				Struct struct = GameConfig.structs.get(structId, (byte) 13);
				intStack[intStackPointer++] = struct.category;
				return;
			}
			if (opcode == 6802) {
				int structId = intStack[--intStackPointer];
				Struct struct = GameConfig.structs.get(structId, (byte) 13);
				intStack[intStackPointer++] = struct.value;
				return;
			}
			if (opcode == 6803) {
				int structId = intStack[--intStackPointer];
				Struct struct = GameConfig.structs.get(structId, (byte) 13);
				intStack[intStackPointer++] = struct.flags;
				return;
			}
			if (opcode == 6804) {
				intStackPointer -= 2;
				int structId = intStack[intStackPointer];
				int paramId = intStack[intStackPointer + 1];
				EntityDefinition param = ByteSprite.activeScene.get(paramId, -3934);
				if (param.isString(-120)) {
					stringStack[stringStackPointer++] = GameConfig.structs.get(structId, (byte) 13).getString(param.label, (byte) 125, paramId);
					return;
				}
				intStack[intStackPointer++] = GameConfig.structs.get(structId, (byte) 13).getInt(param.value, paramId, (byte) 72);
				return;
			}
		} else if (opcode < 7000) {
			if (opcode == 6900) {
				// Opcodes 6900 to 6912 push account values; 6900 pushes 1 while chat is restricted
				// without an override.
				intStack[intStackPointer++] = ChatRestrictions.restricted && !ChatRestrictionOverride.lifted ? 1 : 0;
				return;
			}
			if (opcode == 6901) {
				intStack[intStackPointer++] = AccountInfo.memberDays;
				return;
			}
			if (opcode == 6902) {
				intStack[intStackPointer++] = AccountStatus.recoveryDays;
				return;
			}
			if (opcode == 6903) {
				intStack[intStackPointer++] = AccountMessages.unreadCount;
				return;
			}
			if (opcode == 6904) {
				intStack[intStackPointer++] = AccountFlags.lastLoginDays;
				return;
			}
			if (opcode == 6905) {
				String name = "";
				if (Account.current != null) {
					if (Account.current.displayName != null) {
						name = (String) Account.current.displayName;
					} else {
						name = NameCodec.decodeName(Account.current.nameHash, (byte) 7);
					}
				}
				stringStack[stringStackPointer++] = name;
				return;
			}
			if (opcode == 6906) {
				intStack[intStackPointer++] = QuickChatPackets.lastStatus;
				return;
			}
			if (opcode == 6907) {
				intStack[intStackPointer++] = CameraState.accountValue;
				return;
			}
			if (opcode == 6908) {
				intStack[intStackPointer++] = AccountBilling.creditDays;
				return;
			}
			if (opcode == 6909) {
				intStack[intStackPointer++] = AccountOptions.emailRegistered ? 1 : 0;
				return;
			}
			if (opcode == 6910) {
				intStack[intStackPointer++] = FileHandle.statusCode;
				return;
			}
			if (opcode == 6911) {
				intStack[intStackPointer++] = AccountNotices.value;
				return;
			}
			if (opcode == 6912) {
				intStack[intStackPointer++] = Camera.statusValue;
				return;
			}
		} else if (opcode < 7100) {
			if (opcode == 7000) {
				int level = Preferences.instance.getPresetLevel(2);
				// Opcode 7000 saves the current renderer as the toolkit and pushes it together
				// with the preset level.
				intStack[intStackPointer++] = Preferences.instance.savedToolkit = RendererInfo.type;
				intStack[intStackPointer++] = level;
				InputController.advanceMode(11);
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 7001) {
				Preferences.instance.applyMinimumPreset(18493);
				InputController.advanceMode(11);
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 7002) {
				Preferences.instance.applyLowPreset(false);
				InputController.advanceMode(11);
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 7003) {
				Preferences.instance.applyMediumPreset(-12451);
				InputController.advanceMode(11);
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 7004) {
				Preferences.instance.applyHighPreset(1);
				InputController.advanceMode(11);
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 7005) {
				Preferences.instance.presetState = 0;
				Preferences.instance.save(0, Platform.instance);
				GameConfig.modified = false;
				return;
			}
			if (opcode == 7006) {
				// Opcode 7006 sets the flag that belongs to saved toolkit 1, 2 or 3; any other
				// toolkit sets nothing.
				if (Preferences.instance.savedToolkit == 2) {
					Preferences.instance.toolkitTwoFlagged = true;
					return;
				}
				if (Preferences.instance.savedToolkit == 1) {
					Preferences.instance.toolkitOneFlagged = true;
					return;
				}
				if (Preferences.instance.savedToolkit == 3) {
					Preferences.instance.toolkitThreeFlagged = true;
				}
				return;
			}
			if (opcode == 7007) {
				intStack[intStackPointer++] = Preferences.instance.presetState;
				return;
			}
			if (opcode == 7008) {
				// Opcode 7008 pushes 2 for renderer 0 when maxMemory is below 96, and 4 otherwise.
				if (RendererInfo.type == 0 && Platform.maxMemory < 96) {
					intStack[intStackPointer++] = 2;
					return;
				}
				intStack[intStackPointer++] = 4;
				return;
			}
		}
		// Reached by any opcode not handled above, including numbers inside a valid block that
		// have no case.
		throw new IllegalStateException(String.valueOf(opcode));
	}

	// Moves the component to the end of its interface's draw order.
	private static final void moveComponentToTop(int componentId) {
		// Reached through opcode 202. Unknown ids are ignored. As in promoteCacheEntry, the
		// group's order array is copied from ModelBuilder.modelData on first use.
		ObjectDefinition component = ComponentLookup.find(componentId, (byte) 71);
		if (component != null) {
			int interfaceId = componentId >>> 16;
			ObjectDefinition[] order = ComponentOrder.orders[interfaceId];
			if (order == null) {
				ObjectDefinition[] components = ModelBuilder.modelData[interfaceId];
				int length = components.length;
				order = ComponentOrder.orders[interfaceId] = new ObjectDefinition[length];
				ArrayUtil.copy(components, 0, order, 0, components.length);
			}
			int index;
			for (index = 0; index < order.length && order[index] != component; index++) {}
			if (index >= order.length) {
				return;
			}
			// The tail is shifted left by one and the component written last: for A, B, C, D with
			// B at index 1, the result is A, C, D, B.
			ArrayUtil.copy(order, index + 1, order, index, order.length - index - 1);
			order[order.length - 1] = component;
			return;
		}
	}
}
