import java.util.Calendar;

final class ScriptInterpreter {

    static LruCache cacheLoader;
    /**
     * Five int arrays of 5000 entries each. arrayLengths holds one length for each of them.
     */
    private static int[][] arrayStorage = new int[5][5000];
    private static int intStackPointer;
    private static int stringStackPointer;
    /**
     * Stack pointers index the next free slot. Nothing checks the 1000-entry bounds, so overflow
     * or underflow surfaces as ArrayIndexOutOfBoundsException.
     */
    private static int[] intStack = new int[1000];
    private static int[] intArgs;
    private static int[] arrayLengths = new int[5];
    static int gameState;
    private static ObjectDefinition currentWidget;
    private static ObjectDefinition activeComponent;
    static int chatCount;
    static int baseIndex;
    static int clanMessageCount;
    static int pendingCount;
    static int clickX;
    static int clickY;
    static int chatPacketCount;
    static int counterO;
    static int counterL;
    static int argIndex;
    private static ColorTable2 componentCache;
    private static int depth;

    private static Calendar calendar;
    private static String[] monthNames;
    private static String[] labels;
    private static ModelState[] callStack;
    private static int[] mouseState;
    private static String[] stringStack = new String[1000];


    /**
     * Runs one script opcode. Operands are popped from intStack and stringStack, and results are
     * pushed back the same way. active picks whether activeComponent or currentWidget is the
     * selected component. Unknown opcodes throw IllegalStateException carrying the number.
     */
    private static final void executeOpcode(int opcode, boolean active) {
        if (opcode < 300) {
            if (opcode == 100) {
                intStackPointer -= 3;
                int slot = intStack[intStackPointer];
                int typeId = intStack[intStackPointer + 1];
                int group = intStack[intStackPointer + 2];
                if (typeId == 0) {
                    throw new RuntimeException();
                }
                ObjectDefinition obj = SceneSource.lookupTile(slot, (byte) 71);
                // childDefs is sized or grown to exactly group + 1 and the existing entries are
                // copied over, so any group index fits.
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
                // Children must be contiguous: slot group - 1 must already exist. 2703 relies on
                // this, because it counts children up to the first null.
                if (group > 0 && obj.childDefs[group - 1] == null) {
                    throw new RuntimeException((new StringBuilder()).append("Gap at:").append(group - 1).toString());
                }
                ObjectDefinition def = new ObjectDefinition();
                def.flags = typeId;
                // The child's model and animation both take the parent's model value. 101 later
                // uses model to find the parent, and id holds the child's index in childDefs.
                def.animation = def.model = obj.model;
                def.id = group;
                obj.childDefs[group] = def;
                // The new child becomes the selected component for later 1xxx opcodes, on
                // whichever side active picks.
                if (active) {
                    activeComponent = def;
                } else {
                    currentWidget = def;
                }
                CollisionBox.markVisible(obj, 0);
            } else if (opcode == 101) {
                // Deletes the selected child. id -1 marks a component that did not come from 100,
                // and deleting one of those throws.
                ObjectDefinition definition = active ? activeComponent : currentWidget;
                if (definition.id == -1) {
                    if (active) {
                        throw new RuntimeException("Tried to .cc_delete static .active-component!");
                    } else {
                        throw new RuntimeException("Tried to cc_delete static active-component!");
                    }
                }
                ObjectDefinition obj = SceneSource.lookupTile(definition.model, (byte) 71);
                // This leaves a null hole at that index. 2703 then counts only the children before
                // it, and 100 at a later index fails the gap check.
                obj.childDefs[definition.id] = null;
                CollisionBox.markVisible(obj, 0);
            } else if (opcode == 102) {
                ObjectDefinition obj = SceneSource.lookupTile(intStack[--intStackPointer], (byte) 71);
                // Drops every child of the tile at once by nulling the array.
                obj.childDefs = null;
                CollisionBox.markVisible(obj, 0);
            } else if (opcode == 200) {
                // Selects an existing child by parent id and index. When index is -1 or no
                // component is found, 0 is pushed and the current selection is kept. Otherwise 1
                // is pushed.
                intStackPointer -= 2;
                int id = intStack[intStackPointer];
                int index = intStack[intStackPointer + 1];
                ObjectDefinition def = IndexEntry.getComponent(id, -1, index);
                if (def == null || index == -1) {
                    intStack[intStackPointer++] = 0;
                } else {
                    intStack[intStackPointer++] = 1;
                    if (active) {
                        activeComponent = def;
                    } else {
                        // Creates child component number group under the tile found from slot.
                        // Three ints are popped: slot, type and group. A type of 0 is rejected.
                        currentWidget = def;
                    }
                }
            } else if (opcode == 201) {
                // Selects the tile component itself. 1 is pushed on success and 0 when the lookup
                // gives null, in which case the selection is unchanged.
                ObjectDefinition obj = SceneSource.lookupTile(intStack[--intStackPointer], (byte) 71);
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
                moveEntryToEnd(intStack[--intStackPointer]);
            } else if (opcode == 203) {
                promoteCacheEntry(intStack[--intStackPointer]);
            } else {
                throw new IllegalStateException(String.valueOf(opcode));
            }
        } else if (opcode < 500) {
            // The first table that holds source wins. If neither table has it, nothing is changed
            // and nothing is pushed.
            if (opcode == 403) {
                intStackPointer -= 2;
                int source = intStack[intStackPointer];
                int amount = intStack[intStackPointer + 1];
                for (int i = 0; i < LookupTables.ids.length; i++) {
                    if (LookupTables.ids[i] == source) {
                        MipmapGenerator.lastTexture.profile.setEntry(98, amount, i, db.selectedId);
                        return;
                    }
                }
                for (int i = 0; i < SceneManager.sizes.length; i++) {
                    if (SceneManager.sizes[i] == source) {
                        MipmapGenerator.lastTexture.profile.setEntry(116, amount, i, db.selectedId);
                        return;
                    }
                }
            } else if (opcode == 404) {
                intStackPointer -= 2;
                int firstIndex = intStack[intStackPointer];
                int secondIndex = intStack[intStackPointer + 1];
                MipmapGenerator.lastTexture.profile.setPair((byte) 96, firstIndex, secondIndex);
            } else if (opcode == 410) {
                boolean enabled = intStack[--intStackPointer] != 0;
                MipmapGenerator.lastTexture.profile.setAlternate((byte) 88, enabled);
            } else {
                throw new IllegalStateException(String.valueOf(opcode));
            }
        }
        else if ((opcode < 1000 || opcode >= 1100) && (opcode < 2000 || opcode >= 2100)) {
            if ((opcode < 1100 || opcode >= 1200) && (opcode < 2100 || opcode >= 2200)) {
                if ((opcode < 1200 || opcode >= 1300) && (opcode < 2200 || opcode >= 2300)) {
                    if ((opcode < 1300 || opcode >= 1400) && (opcode < 2300 || opcode >= 2400)) {
                        if ((opcode < 1400 || opcode >= 1500) && (opcode < 2400 || opcode >= 2500)) {
                            if (opcode < 1600) {
                                ObjectDefinition definition = active ? activeComponent : currentWidget;
                                if (opcode == 1500) {
                                    intStack[intStackPointer++] = definition.layoutX;
                                } else if (opcode == 1501) {
                                    intStack[intStackPointer++] = definition.width;
                                } else if (opcode == 1502) {
                                    intStack[intStackPointer++] = definition.height;
                                } else if (opcode == 1503) {
                                    intStack[intStackPointer++] = definition.tileLayer;
                                } else if (opcode == 1504) {
                                    intStack[intStackPointer++] = definition.castsShadow ? 1 : 0;
                                } else if (opcode == 1505) {
                                    intStack[intStackPointer++] = definition.animation;
                                } else if (opcode == 1506) {
                                    ObjectDefinition def = ColorTable2.findLinkedDefinition(0, definition);
                                    intStack[intStackPointer++] = def == null ? -1 : def.model;
                                } else {
                                    throw new IllegalStateException(String.valueOf(opcode));
                                }
                            } else if (opcode < 1700) {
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
                                    intStack[intStackPointer++] = definition.varbitIndex;
                                } else if (opcode == 1701) {
                                    if (definition.varbitIndex != -1) {
                                        intStack[intStackPointer++] = definition.animFlags;
                                    } else {
                                        intStack[intStackPointer++] = 0;
                                    }
                                } else if (opcode == 1702) {
                                    intStack[intStackPointer++] = definition.id;
                                } else {
                                    throw new IllegalStateException(String.valueOf(opcode));
                                }
                            } else if (opcode < 1900) {
                                ObjectDefinition definition = active ? activeComponent : currentWidget;
                                if (opcode == 1800) {
                                    intStack[intStackPointer++] = client.getComponentSettings(definition).getFlags(false);
                                } else if (opcode == 1801) {
                                    int index = intStack[--intStackPointer];
                                    index--;
                                    if (definition.actions != null && index < definition.actions.length &&
                                            definition.actions[index] != null) {
                                        stringStack[stringStackPointer++] = definition.actions[index];
                                    } else {
                                        stringStack[stringStackPointer++] = "";
                                    }
                                } else if (opcode == 1802) {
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
                                    // 2500–2899 read the same fields as 1500–1899, but from a
                                    // component looked up by a tile id popped from the stack.
                                    ObjectDefinition definition = SceneSource
                                            .lookupTile(intStack[--intStackPointer], (byte) 71);
                                    if (opcode == 2500) {
                                        intStack[intStackPointer++] = definition.layoutX;
                                    } else if (opcode == 2501) {
                                        intStack[intStackPointer++] = definition.width;
                                    } else if (opcode == 2502) {
                                        intStack[intStackPointer++] = definition.height;
                                    } else if (opcode == 2503) {
                                        intStack[intStackPointer++] = definition.tileLayer;
                                    } else if (opcode == 2504) {
                                        intStack[intStackPointer++] = definition.castsShadow ? 1 : 0;
                                    } else if (opcode == 2505) {
                                        intStack[intStackPointer++] = definition.animation;
                                    } else if (opcode == 2506) {
                                        ObjectDefinition def = ColorTable2.findLinkedDefinition(0, definition);
                                        intStack[intStackPointer++] = def == null ? -1 : def.model;
                                    } else {
                                        throw new IllegalStateException(String.valueOf(opcode));
                                    }
                                } else if (opcode < 2700) {
                                    ObjectDefinition definition = SceneSource
                                            .lookupTile(intStack[--intStackPointer], (byte) 71);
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
                                    if (opcode == 2700) {
                                        ObjectDefinition definition = SceneSource
                                                .lookupTile(intStack[--intStackPointer], (byte) 71);
                                        intStack[intStackPointer++] = definition.varbitIndex;
                                    } else if (opcode == 2701) {
                                        ObjectDefinition defition = SceneSource
                                                .lookupTile(intStack[--intStackPointer], (byte) 71);
                                        if (defition.varbitIndex != -1) {
                                            intStack[intStackPointer++] = defition.animFlags;
                                        } else {
                                            intStack[intStackPointer++] = 0;
                                        }
                                    } else if (opcode == 2702) {
                                        Helper cacheEntry = (Helper) MidiSynth.voiceCache
                                                .get(18, intStack[--intStackPointer]);
                                        if (cacheEntry != null) {
                                            intStack[intStackPointer++] = 1;
                                        } else {
                                            intStack[intStackPointer++] = 0;
                                        }
                                    } else if (opcode == 2703) {
                                        ObjectDefinition def = SceneSource
                                                .lookupTile(intStack[--intStackPointer], (byte) 71);
                                        if (def.childDefs == null) {
                                            intStack[intStackPointer++] = 0;
                                        } else {
                                            // Counts children up to the first null, so the count
                                            // stops at any hole left by 101.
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
                                        intStackPointer -= 2;
                                        int index = intStack[intStackPointer];
                                        int uid = intStack[intStackPointer + 1];
                                        Helper cacheEntry = (Helper) MidiSynth.voiceCache.get(57, index);
                                        // 1 only when the entry exists and its linkedId equals the
                                        // given uid.
                                        if (cacheEntry != null && cacheEntry.linkedId == uid) {
                                            intStack[intStackPointer++] = 1;
                                        } else {
                                            intStack[intStackPointer++] = 0;
                                        }
                                    } else {
                                        throw new IllegalStateException(String.valueOf(opcode));
                                    }
                                } else if (opcode < 2900) {
                                    ObjectDefinition definition = SceneSource
                                            .lookupTile(intStack[--intStackPointer], (byte) 71);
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
                                    if (opcode == 3100) {
                                        InterfaceMessageDispatcher
                                                .logMessage(stringStack[--stringStackPointer], (byte) -44);
                                    } else if (opcode == 3101) {
                                        intStackPointer -= 2;
                                        ActorState.animate(MipmapGenerator.lastTexture, intStack[intStackPointer + 1],
                                                intStack[intStackPointer], 0);
                                    } else if (opcode == 3103) {
                                        ObjectEntity.reset(-1, true);
                                    } else if (opcode == 3104) {
                                        String name = stringStack[--stringStackPointer];
                                        int uid = 0;
                                        // A name that fails the check is sent as uid 0.
                                        if (ResourceCache.checkName(name, (byte) -20)) {
                                            uid = ResourceCache6.hashName(name, 0);
                                        }
                                        gameState++;
                                        ItemSlotRenderer.showMessage((byte) 118, PacketIds.nameLookup);
                                        Output.buffer.writeNameHash(-1, uid);
                                    } else if (opcode == 3105) {
                                        String message = stringStack[--stringStackPointer];
                                        chatCount++;
                                        ItemSlotRenderer.showMessage((byte) 118, TileSlot.chatPacket);
                                        // The length written is one more than the message's
                                        // character count.
                                        Output.buffer.writeLength((byte) -82, message.length() + 1);
                                        Output.buffer.writeString(message, -128);
                                    } else if (opcode == 3106) {
                                        String message = stringStack[--stringStackPointer];
                                        clickY++;
                                        ItemSlotRenderer.showMessage((byte) 118, Tile.textPacket);
                                        Output.buffer.writeLength((byte) -82, message.length() + 1);
                                        Output.buffer.writeString(message, 40);
                                    } else if (opcode == 3107) {
                                        int duration = intStack[--intStackPointer];
                                        String name = stringStack[--stringStackPointer];
                                        ClientConfig.apply(name, (byte) -128, duration);
                                    } else if (opcode == 3108) {
                                        intStackPointer -= 3;
                                        int slotIndex = intStack[intStackPointer];
                                        int itemId = intStack[intStackPointer + 1];
                                        int count = intStack[intStackPointer + 2];
                                        // The third popped value is used as the tile id for the
                                        // component lookup.
                                        MaterialSlot.assign(SceneSource.lookupTile(count, (byte) 71), slotIndex, itemId, 128);
                                    } else if (opcode == 3109) {
                                        intStackPointer -= 2;
                                        int slotIndex = intStack[intStackPointer];
                                        int itemId = intStack[intStackPointer + 1];
                                        MaterialSlot.assign(active ? activeComponent : currentWidget, slotIndex, itemId, 128);
                                    } else if (opcode == 3110) {
                                        int id = intStack[--intStackPointer];
                                        clickX++;
                                        ItemSlotRenderer.showMessage((byte) 118, RenderBuffers.idPacket);
                                        Output.buffer.writeId(id, 1502242504);
                                    } else if (opcode == 3111) {
                                        intStackPointer -= 2;
                                        int index = intStack[intStackPointer];
                                        int uid = intStack[intStackPointer + 1];
                                        Helper cacheEntry = (Helper) MidiSynth.voiceCache.get(57, index);
                                        // Any existing entry is closed first, with a flag for
                                        // whether it was linked to a different uid, before the new
                                        // one is opened.
                                        if (cacheEntry != null) {
                                            GlTexture.close(cacheEntry.linkedId != uid, true, cacheEntry, -86);
                                        }
                                        MousePosition.open(3, (byte) 123, index, uid, true);
                                    } else if (opcode == 3112) {
                                        int index = intStack[--intStackPointer];
                                        Helper cacheEntry = (Helper) MidiSynth.voiceCache.get(53, index);
                                        if (cacheEntry != null && cacheEntry.type == 3) {
                                            GlTexture.close(true, true, cacheEntry, 74);
                                        }
                                    } else if (opcode == 3113) {
                                        String label = stringStack[--stringStackPointer];
                                        FileCache.submit(0, label);
                                    } else if (opcode == 3114) {
                                        intStackPointer -= 2;
                                        int id = intStack[intStackPointer];
                                        int objectType = intStack[intStackPointer + 1];
                                        String action = stringStack[--stringStackPointer];
                                        ObjectDefinition2.addEntry("", id, "", action, objectType, -122, "");
                                    } else {
                                        throw new IllegalStateException(String.valueOf(opcode));
                                    }
                                } else if (opcode < 3300) {
                                    if (opcode == 3200) {
                                        intStackPointer -= 3;
                                        // 3200, 3201 and 3202 pass a fixed 255 where 3203, 3204
                                        // and 3205 take that value from the stack. Stack order and
                                        // argument order differ between each pair.
                                        ClanSettings.trigger(
                                                true,
                                                255,
                                                intStack[intStackPointer],
                                                intStack[intStackPointer + 1],
                                                intStack[intStackPointer + 2]
                                        );
                                    } else if (opcode == 3201) {
                                        AsyncOutputBuffer.submit(0, intStack[--intStackPointer], 50, 255);
                                    } else if (opcode == 3202) {
                                        intStackPointer -= 2;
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
                                        // 3206 and 3207 differ only in the second boolean
                                        // argument.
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
                                        intStack[intStackPointer++] = GameClock.cycle;
                                    } else if (opcode == 3301) {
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
                                        byte plane = MipmapGenerator.lastTexture.plane;
                                        // Local coordinates shifted right by 9 drop the
                                        // within-tile fraction, then the region base is added.
                                        int mapX = (MipmapGenerator.lastTexture.localX >> 9) + Output.baseX;
                                        int mapY = (MipmapGenerator.lastTexture.localY >> 9) + RegionOrigin.baseY;
                                        // Packs plane into bits 28 and up, x into bits 14–27 and y
                                        // into bits 0–13. For example, plane 1 and x = y = 3200
                                        // gives 320867456.
                                        intStack[intStackPointer++] = (plane << 28) + (mapX << 14) + mapY;
                                    } else if (opcode == 3309) {
                                        int packedTile = intStack[--intStackPointer];
                                        // These three read back the layout packed by 3308. Each
                                        // coordinate is 14 bits, so 0..16383.
                                        intStack[intStackPointer++] = packedTile >> 14 & 0x3fff;
                                    } else if (opcode == 3310) {
                                        int packedTile = intStack[--intStackPointer];
                                        // The arithmetic shift keeps the plane bits from bit 28
                                        // upward.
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
                                        // Levels below 2 are reported as 0.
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
                                        // Only stages 5 to 9 count. 3323 pushes a 0/1 flag, and
                                        // 3324 pushes the stage itself or 0.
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
                                        intStack[intStackPointer++] = MipmapGenerator.lastTexture.profile.alternate ? 1 : 0;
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
                                        intStack[intStackPointer++] = DialogManager.currentMode;
                                    } else if (opcode == 3336) {
                                        intStackPointer -= 4;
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
                                        intStack[intStackPointer++] = ScreenMetrics.instance.firstValue((byte) -124);
                                    } else if (opcode == 3343) {
                                        intStack[intStackPointer++] = ScreenMetrics.instance.secondValue((byte) -25);
                                    } else if (opcode == 3344) {
                                        stringStack[stringStackPointer++] = BuildInfo.describe(true);
                                    } else if (opcode == 3345) {
                                        stringStack[stringStackPointer++] = LinkedNode2.describe(-21195);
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
                                        int tableId = intStack[intStackPointer];
                                        int index = intStack[intStackPointer + 1];
                                        ConfigStore store = ConfigIndex.stores.get(32764, tableId);
                                        stringStack[stringStackPointer++] = store.getStringValue(62, index);
                                    } else if (opcode == 3408) {
                                        intStackPointer -= 4;
                                        int id = intStack[intStackPointer];
                                        int t = intStack[intStackPointer + 1];
                                        int tableId = intStack[intStackPointer + 2];
                                        int index = intStack[intStackPointer + 3];
                                        ConfigStore c = ConfigIndex.stores
                                                .get(32764, tableId);
                                        // The caller's key type and value type must both match the
                                        // store, otherwise it throws. A 's' value type goes to the
                                        // string stack and any other type to the int stack.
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
                                        int id = intStack[intStackPointer];
                                        int tableId = intStack[intStackPointer + 1];
                                        int keyHash = intStack[intStackPointer + 2];
                                        // Table -1 is rejected before lookup, and the store's
                                        // value type must match id.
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
                                        int id = intStack[--intStackPointer];
                                        String key = stringStack[--stringStackPointer];
                                        // A string-key lookup needs table id other than -1 and a
                                        // store whose values are strings.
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
                                        int idx = intStack[--intStackPointer];
                                        ConfigStore c = ConfigIndex.stores.get(32764, idx);
                                        intStack[intStackPointer++] = c.table.size(-5643);
                                    } else {
                                        throw new IllegalStateException(String.valueOf(opcode));
                                    }
                                } else if (opcode < 3700) {
                                    if (opcode == 3600) {
                                        // State 0 gives -2, state 1 gives -1, and only state 2
                                        // gives the real list size.
                                        if (ListStatus.state == 0) {
                                            intStack[intStackPointer++] = -2;
                                        } else if (ListStatus.state == 1) {
                                            intStack[intStackPointer++] = -1;
                                        } else {
                                            intStack[intStackPointer++] = TileDrawer.resetTimer;
                                        }
                                    } else if (opcode == 3601) {
                                        int n = intStack[--intStackPointer];
                                        // Entries are readable only in state 2 and below the list
                                        // size. Two strings are always pushed, so the stack shape
                                        // does not depend on the result.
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
                                        intStack[intStackPointer++] = FlagCheckD.check(message, 50) ? 1 : 0;
                                    } else if (opcode == 3610) {
                                        int n = intStack[--intStackPointer];
                                        if (ListStatus.state != 2 || n >= TileDrawer.resetTimer) {
                                            stringStack[stringStackPointer++] = "";
                                        } else {
                                            stringStack[stringStackPointer++] = ResourceCache2.names[n];
                                        }
                                    } else if (opcode == 3611) {
                                        // Login-session reads push an empty string or 0 when no
                                        // session exists or the index is past the count.
                                        if (LoginSession.current != null) {
                                            stringStack[stringStackPointer++] = DebugFlags.format(21, LoginSession.current);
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
                                        // State 0 gives -1 and any other state gives the count;
                                        // 3622 and 3633 read entries only in that case.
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
                                        // Matching is case-insensitive, and a missing list yields
                                        // 0.
                                        if (ParticleEmitter.entries != null && n < ScrollBarWidget.count &&
                                                ParticleEmitter.entries[n].name.equalsIgnoreCase(MipmapGenerator.lastTexture.name)) {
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
                                        // Unlike the other list reads here, this one also checks
                                        // for a negative index.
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
                                        // getStatus is read once and compared with a single value:
                                        // 0, 2, 5 or 1 for 3910 to 3913 respectively.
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
                                        // Integer division truncates toward zero, and b = 0 throws
                                        // ArithmeticException; 4011 behaves the same.
                                        intStack[intStackPointer++] = a / b;
                                    } else if (opcode == 4004) {
                                        int n = intStack[--intStackPointer];
                                        // Returns 0..n-1. 4005 below includes n itself.
                                        intStack[intStackPointer++] = (int) (Math.random() * n);
                                    } else if (opcode == 4005) {
                                        int n = intStack[--intStackPointer];
                                        intStack[intStackPointer++] = (int) (Math.random() * (n + 1));
                                    } else if (opcode == 4006) {
                                        intStackPointer -= 5;
                                        int x1 = intStack[intStackPointer];
                                        int y1 = intStack[intStackPointer + 1];
                                        int x2 = intStack[intStackPointer + 2];
                                        int y2 = intStack[intStackPointer + 3];
                                        int val = intStack[intStackPointer + 4];
                                        // Integer linear mapping: val is moved from the range
                                        // x2..y2 onto x1..y1. For example, x1 0, y1 100, x2 10, y2
                                        // 20 and val 15 gives 50. Equal x2 and y2 divide by zero
                                        // and throw ArithmeticException.
                                        intStack[intStackPointer++] = x1 + (y1 - x1) * (val - x2) / (y2 - x2);
                                    } else if (opcode == 4007) {
                                        intStackPointer -= 2;
                                        long a = (long) intStack[intStackPointer];
                                        long b = (long) intStack[intStackPointer + 1];
                                        // a plus b percent of a. The product is worked out in long
                                        // so it does not overflow before the division. For
                                        // example, 200 and 15 gives 230. The result is narrowed
                                        // back to int.
                                        intStack[intStackPointer++] = (int) (a + a * b / 100L);
                                    } else if (opcode == 4008) {
                                        intStackPointer -= 2;
                                        int a = intStack[intStackPointer];
                                        int b = intStack[intStackPointer + 1];
                                        // Sets bit b; as with every int shift, b is taken modulo
                                        // 32.
                                        intStack[intStackPointer++] = a | 1 << b;
                                    } else if (opcode == 4009) {
                                        intStackPointer -= 2;
                                        int a = intStack[intStackPointer];
                                        int b = intStack[intStackPointer + 1];
                                        // -1 - (1 << b) is the complement of bit b. For b = 3 the
                                        // mask is ...11110111, so bit 3 is cleared. Java uses only
                                        // the low five bits of b.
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
                                        // A zero base gives 0 for any exponent, including 0. The
                                        // double result of Math.pow is narrowed to int, which caps
                                        // at Integer.MAX_VALUE.
                                        if (base == 0) {
                                            intStack[intStackPointer++] = 0;
                                        } else {
                                            intStack[intStackPointer++] = (int) Math.pow(base, exponent);
                                        }
                                    } else if (opcode == 4013) {
                                        intStackPointer -= 2;
                                        int base = intStack[intStackPointer];
                                        int root = intStack[intStackPointer + 1];
                                        // root-th root. 16 with root 2 gives 4. A root of 0 gives
                                        // Integer.MAX_VALUE instead of computing 1/0. A negative
                                        // base with a fractional power gives NaN, which becomes 0
                                        // as an int.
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
                                        intStack[intStackPointer++] = a < b ? a : b;
                                    } else if (opcode == 4017) {
                                        intStackPointer -= 2;
                                        int a = intStack[intStackPointer];
                                        int b = intStack[intStackPointer + 1];
                                        intStack[intStackPointer++] = a > b ? a : b;
                                    } else if (opcode == 4018) {
                                        intStackPointer -= 3;
                                        long a = (long) intStack[intStackPointer];
                                        long b = (long) intStack[intStackPointer + 1];
                                        long c = (long) intStack[intStackPointer + 2];
                                        // a scaled by c/b in long. For example, 50, 200 and 1000
                                        // gives 250. b = 0 throws ArithmeticException.
                                        intStack[intStackPointer++] = (int) (a * c / b);
                                    } else {
                                        throw new IllegalStateException(String.valueOf(opcode));
                                    }
                                } else if (opcode < 4200) {
                                    if (opcode == 4100) {
                                        // The string was pushed on its own stack. The int is
                                        // appended after it, so "x" and 5 give "x5".
                                        String second = stringStack[--stringStackPointer];
                                        int first = intStack[--intStackPointer];
                                        stringStack[stringStackPointer++] = second + first;
                                    } else if (opcode == 4101) {
                                        stringStackPointer -= 2;
                                        String first = stringStack[stringStackPointer];
                                        String second = stringStack[stringStackPointer + 1];
                                        stringStack[stringStackPointer++] = first + second;
                                    } else if (opcode == 4102) {
                                        String first = stringStack[--stringStackPointer];
                                        int second = intStack[--intStackPointer];
                                        stringStack[stringStackPointer++] = first + NumberText.format(1829835024, true, second);
                                    } else if (opcode == 4103) {
                                        String input = stringStack[--stringStackPointer];
                                        stringStack[stringStackPointer++] = input.toLowerCase();
                                    } else if (opcode == 4104) {
                                        int timestamp = intStack[--intStackPointer];
                                        stringStack[stringStackPointer++] = formatDate(timestamp);
                                    } else if (opcode == 4105) {
                                        stringStackPointer -= 2;
                                        String lowercase = stringStack[stringStackPointer];
                                        String uppercase = stringStack[stringStackPointer + 1];
                                        // The second string is chosen only when the profile exists
                                        // and alternate is set.
                                        if (MipmapGenerator.lastTexture.profile != null &&
                                                MipmapGenerator.lastTexture.profile.alternate) {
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
                                        intStack[intStackPointer++] = StringUtils.compareText(item1, DialogManager.currentMode, 0, item2);
                                    } else if (opcode == 4108) {
                                        String text = stringStack[--stringStackPointer];
                                        intStackPointer -= 2;
                                        int value = intStack[intStackPointer];
                                        int fontId = intStack[intStackPointer + 1];
                                        ObjectDefinition4 metrics = ArchiveReader.loadEntry(fontId, 0, -29213,
                                                WidgetRenderer2.archive);
                                        intStack[intStackPointer++] = metrics.countLines(text, GlyphSet.current, false, value);
                                    } else if (opcode == 4109) {
                                        String text = stringStack[--stringStackPointer];
                                        intStackPointer -= 2;
                                        int value = intStack[intStackPointer];
                                        int fontId = intStack[intStackPointer + 1];
                                        ObjectDefinition4 metrics = ArchiveReader.loadEntry(fontId, 0, -29213,
                                                WidgetRenderer2.archive);
                                        intStack[intStackPointer++] = metrics.fitLines(value, text, GlyphSet.current, 0);
                                    } else if (opcode == 4110) {
                                        stringStackPointer -= 2;
                                        String item1 = stringStack[stringStackPointer];
                                        String item2 = stringStack[stringStackPointer + 1];
                                        // The int is popped after both strings: 1 picks the first
                                        // string pushed, and any other value picks the second.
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
                                        // -1 is rejected. Any other value is cast to char, so only
                                        // its low 16 bits form the appended character.
                                        if (second == -1) {
                                            throw new RuntimeException("null char");
                                        }
                                        stringStack[stringStackPointer++] = first + (char) second;
                                    } else if (opcode == 4113) {
                                        int value = intStack[--intStackPointer];
                                        intStack[intStackPointer++] = LetterTest.test((byte) -96, (char) value) ? 1 : 0;
                                    } else if (opcode == 4114) {
                                        int value = intStack[--intStackPointer];
                                        intStack[intStackPointer++] = DigitTest.test(-91, (char) value) ? 1 : 0;
                                    } else if (opcode == 4115) {
                                        int value = intStack[--intStackPointer];
                                        intStack[intStackPointer++] = AlphanumericTest.test(-123, (char) value) ? 1 : 0;
                                    } else if (opcode == 4116) {
                                        int c = intStack[--intStackPointer];
                                        intStack[intStackPointer++] = PrintableTest.test(57, (char) c) ? 1 : 0;
                                    } else if (opcode == 4117) {
                                        String input = stringStack[--stringStackPointer];
                                        // A null string reports length 0 here.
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
                                        // Start inclusive, end exclusive. Indexes outside the
                                        // string throw from String.substring.
                                        stringStack[stringStackPointer++] = input.substring(indexA, indexB);
                                    } else if (opcode == 4119) {
                                        String input = stringStack[--stringStackPointer];
                                        StringBuffer sb = new StringBuffer(input.length());
                                        boolean recording = false;
                                        // Everything from '<' through the next '>' is dropped. For
                                        // example, "x<b>y</b>" becomes "xy". A '<' with no closing
                                        // '>' drops the rest of the string.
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
                                        // target is a character code. The result is -1 when it is
                                        // not found from startIndex on.
                                        intStack[intStackPointer++] = input.indexOf(target, startIndex);
                                    } else if (opcode == 4121) {
                                        stringStackPointer -= 2;
                                        String input = stringStack[stringStackPointer];
                                        String substr = stringStack[stringStackPointer + 1];
                                        int startIndex = intStack[--intStackPointer];
                                        intStack[intStackPointer++] = input.indexOf(substr, startIndex);
                                    } else if (opcode == 4122) {
                                        int c = intStack[--intStackPointer];
                                        intStack[intStackPointer++] = Character.toLowerCase((char) c);
                                    } else if (opcode == 4123) {
                                        int c = intStack[--intStackPointer];
                                        intStack[intStackPointer++] = Character.toUpperCase((char) c);
                                    } else if (opcode == 4124) {
                                        // The flag was pushed last, so it is popped before the
                                        // amount.
                                        boolean flag = intStack[--intStackPointer] != 0;
                                        int currency = intStack[--intStackPointer];
                                        stringStack[stringStackPointer++] = NodeCache.format(currency, -8426,
                                                DialogManager.currentMode, 0, flag);
                                    } else if (opcode == 4125) {
                                        String s = stringStack[--stringStackPointer];
                                        int fontId = intStack[--intStackPointer];
                                        ObjectDefinition4 metrics = ArchiveReader.loadEntry(fontId, 0, -29213,
                                                WidgetRenderer2.archive);
                                        intStack[intStackPointer++] = metrics.stringWidth(GlyphSet.current, (byte) -85, s);
                                    } else {
                                        throw new IllegalStateException(String.valueOf(opcode));
                                    }
                                } else if (opcode < 4300) {
                                    if (opcode == 4200) {
                                        int index = intStack[--intStackPointer];
                                        stringStack[stringStackPointer++] = KeyTable.keyOwner
                                                .get(-1, index).name;
                                    } else if (opcode == 4201) {
                                        intStackPointer -= 2;
                                        int index = intStack[intStackPointer];
                                        int val = intStack[intStackPointer + 1];
                                        ThreadUtil info = KeyTable.keyOwner
                                                .get(-1, index);
                                        // Action slots are 1-based, 1 to 5. Out-of-range slots and
                                        // empty entries give an empty string.
                                        if (val < 1 || val > 5 || info.primaryActions[val - 1] == null) {
                                            stringStack[stringStackPointer++] = "";
                                        } else {
                                            stringStack[stringStackPointer++] = info.primaryActions[val - 1];
                                        }
                                    } else if (opcode == 4202) {
                                        intStackPointer -= 2;
                                        int index = intStack[intStackPointer];
                                        int val = intStack[intStackPointer + 1];
                                        ThreadUtil info = KeyTable.keyOwner
                                                .get(-1, index);
                                        if (val < 1 || val > 5 || info.secondaryActions[val - 1] == null) {
                                            stringStack[stringStackPointer++] = "";
                                        } else {
                                            stringStack[stringStackPointer++] = info.secondaryActions[val - 1];
                                        }
                                    } else if (opcode == 4203) {
                                        int index = intStack[--intStackPointer];
                                        intStack[intStackPointer++] = KeyTable.keyOwner
                                                .get(-1, index).value;
                                    } else if (opcode == 4204) {
                                        int index = intStack[--intStackPointer];
                                        intStack[intStackPointer++] = KeyTable.keyOwner
                                                .get(-1, index).stackMode == 1 ? 1 : 0;
                                    } else if (opcode == 4205) {
                                        int index = intStack[--intStackPointer];
                                        ThreadUtil info = KeyTable.keyOwner
                                                .get(-1, index);
                                        // Reports the linked id only when there is no template and
                                        // the link is set. Otherwise the index itself is returned;
                                        // 4206 does the same for the templated case.
                                        if (info.templateId == -1 && info.linkedId >= 0) {
                                            intStack[intStackPointer++] = info.linkedId;
                                        } else {
                                            intStack[intStackPointer++] = index;
                                        }
                                    } else if (opcode == 4206) {
                                        int index = intStack[--intStackPointer];
                                        ThreadUtil info = KeyTable.keyOwner
                                                .get(-1, index);
                                        if (info.templateId >= 0 && info.linkedId >= 0) {
                                            intStack[intStackPointer++] = info.linkedId;
                                        } else {
                                            intStack[intStackPointer++] = index;
                                        }
                                    } else if (opcode == 4207) {
                                        int index = intStack[--intStackPointer];
                                        intStack[intStackPointer++] =
                                                KeyTable.keyOwner.get(-1, index).flagged ? 1 : 0;
                                    } else if (opcode == 4208) {
                                        intStackPointer -= 2;
                                        int index = intStack[intStackPointer];
                                        int key = intStack[intStackPointer + 1];
                                        EntityDefinition entry = ByteSprite.activeScene.get(key, -3934);
                                        if (entry.isString(-117)) {
                                            stringStack[stringStackPointer++] =
                                                    KeyTable.keyOwner.get(-1, index)
                                                            .getStringParam(-41, key, entry.label);
                                        } else {
                                            intStack[intStackPointer++] =
                                                    KeyTable.keyOwner.get(-1, index)
                                                            .getIntParam(key, -100, entry.value);
                                        }
                                    } else if (opcode == 4209) {
                                        intStackPointer -= 2;
                                        int index = intStack[intStackPointer];
                                        // The 1-based stack value is compared with 0-based keys.
                                        // No match gives -1.
                                        int val = intStack[intStackPointer + 1] - 1;
                                        ThreadUtil info = KeyTable.keyOwner
                                                .get(-1, index);
                                        if (info.firstKey == val) {
                                            intStack[intStackPointer++] = info.firstValue;
                                        } else if (info.secondKey == val) {
                                            intStack[intStackPointer++] = info.secondValue;
                                        } else {
                                            intStack[intStackPointer++] = -1;
                                        }
                                    } else if (opcode == 4210) {
                                        String locale = stringStack[--stringStackPointer];
                                        // Runs a search and pushes the result count. 4211 then
                                        // hands out results one at a time.
                                        ItemSearch.search(locale, intStack[--intStackPointer] == 1, false);
                                        intStack[intStackPointer++] = ChainNode.nodeCount;
                                    } else if (opcode == 4211) {
                                        // Each call returns the low 16 bits of the next result and
                                        // advances the shared cursor. -1 means no results or none
                                        // left. 4212 rewinds the cursor to 0.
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
                                        EntityDefinition entityDef = ByteSprite.activeScene.get(param, -3934);
                                        if (entityDef.isString(-110)) {
                                            stringStack[stringStackPointer++] = DefinitionCache.store.get(
                                                    (byte) 112, index)
                                                    .getStringParam(param, entityDef.label, true);
                                        } else {
                                            intStack[intStackPointer++] = DefinitionCache.store.get(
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
                                            stringStack[stringStackPointer++] = DefinitionLoader.store.get(
                                                    index, (byte) 73)
                                                    .getStringParam(param, entityDef.label, -27);
                                        } else {
                                            intStack[intStackPointer++] = DefinitionLoader.store.get(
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
                                            stringStack[stringStackPointer++] = StructStore.store.get(
                                                    -79, index).getStringParam((byte) -125, entityDef.label, param);
                                        } else {
                                            intStack[intStackPointer++] = StructStore.store.get(
                                                    -114, index).getIntParam(entityDef.value, -21439, param);
                                        }
                                    } else {
                                        throw new IllegalStateException(String.valueOf(opcode));
                                    }
                                } else if (opcode < 4700) {
                                    if (opcode == 4600) {
                                        int id = intStack[--intStackPointer];
                                        ObjectDefinition2 npcDef = WidgetRenderer2.definitions.get(15624, id);
                                        if (npcDef.choices == null || npcDef.choices.length <= 0) {
                                            intStack[intStackPointer++] = npcDef.primaryId;
                                        } else {
                                            // Picks the choice with the largest weight. A strict >
                                            // keeps the earliest on ties, so weights {3, 7, 7}
                                            // give index 1. With no choices, primaryId is used.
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
                                // The 1900 and 2900 bands share this handler. In the 2000 form a
                                // tile id is popped and 1000 subtracted, so 2927 runs as 1927.
                                ObjectDefinition definition;
                                if (opcode >= 2000) {
                                    definition = SceneSource.lookupTile(intStack[--intStackPointer], (byte) 71);
                                    opcode -= 1000;
                                } else {
                                    definition = active ? activeComponent : currentWidget;
                                }
                                // Events queued from here carry depth + 1, so nesting stops with
                                // an exception at ten levels.
                                if (depth >= 10) {
                                    throw new RuntimeException("C29xx-1");
                                }
                                if (opcode == 1927) {
                                    // With no handler array set, 1927 queues nothing and returns
                                    // quietly.
                                    if (definition.doorModels == null) {
                                        return;
                                    }
                                    ActionEvent2 event = new ActionEvent2();
                                    event.source = definition;
                                    event.args = definition.doorModels;
                                    event.depth = depth + 1;
                                    SoundTables.queue.add(event, 31316);
                                } else {
                                    throw new IllegalStateException(String.valueOf(opcode));
                                }
                            }
                        } else {
                            // Opcodes 1400–1499 act on the selected component. 2400–2499 first pop
                            // a tile id, pushed last, then reuse the same handlers after
                            // subtracting 1000.
                            ObjectDefinition definition;
                            if (opcode >= 2000) {
                                opcode -= 1000;
                                definition = SceneSource.lookupTile(intStack[--intStackPointer], (byte) 71);
                            } else {
                                definition = active ? activeComponent : currentWidget;
                            }
                            // 1499 takes no signature string and clears the handler arrays in one
                            // step.
                            if (opcode == 1499) {
                                definition.clearArrays(true);
                            } else {
                                String s = stringStack[--stringStackPointer];
                                int[] extraValues = null;
                                // A trailing 'Y' marks an extra int array on the stack.
                                if (s.length() > 0 && s.charAt(s.length() - 1) == 'Y') {
                                    int count = intStack[--intStackPointer];
                                    if (count > 0) {
                                        extraValues = new int[count];
                                        // The extra ints are filled from the end, so extraValues
                                        // keeps push order. For example, pushing 4, 5 and then a
                                        // count of 2 gives {4, 5}. A count of zero or less pops
                                        // nothing more and leaves extraValues null.
                                        while (count-- > 0) {
                                            extraValues[count] = intStack[--intStackPointer];
                                        }
                                    }
                                    s = s.substring(0, s.length() - 1);
                                }
                                Object[] objects = new Object[s.length() + 1];
                                // Arguments are popped right to left over the signature. 's' takes
                                // from the string stack and any other letter from the int stack.
                                // For "is", the string is popped into objects[2], then the int
                                // into objects[1].
                                for (int i = objects.length - 1; i >= 1; i--) {
                                    if (s.charAt(i - 1) == 's') {
                                        objects[i] = stringStack[--stringStackPointer];
                                    } else {
                                        objects[i] = new Integer(intStack[--intStackPointer]);
                                    }
                                }
                                // The value pushed before all signature arguments goes into
                                // objects[0]. A value of -1 sets the whole handler to null instead
                                // of storing an array.
                                int firstInt = intStack[--intStackPointer];
                                if (firstInt != -1) {
                                    objects[0] = new Integer(firstInt);
                                } else {
                                    objects = null;
                                }
                                // Only 1407, 1414, 1415, 1428 and 1429 keep extraValues. For the
                                // other opcodes the popped array is dropped. A number in 1400–1430
                                // with no branch still pops its arguments and still sets complete.
                                if (opcode == 1400) {
                                    definition.animationFrames = objects;
                                } else if (opcode == 1401) {
                                    definition.modelMasks = objects;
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
                                    definition.vertexModels = objects;
                                    definition.vertexSrc = extraValues;
                                } else if (opcode == 1429) {
                                    definition.texturesC = objects;
                                    definition.faceIndex = extraValues;
                                } else if (opcode == 1430) {
                                    definition.wallModels = objects;
                                }
                                definition.complete = true;
                            }
                        }
                    } else {
                        // Opcodes 1300–1399 act on the selected component. For 2300–2399 a tile id
                        // is popped and 1000 subtracted to share these branches.
                        ObjectDefinition definition;
                        if (opcode >= 2000) {
                            opcode -= 1000;
                            definition = SceneSource.lookupTile(intStack[--intStackPointer], (byte) 71);
                        } else {
                            definition = active ? activeComponent : currentWidget;
                        }
                        if (opcode == 1300) {
                            // The 1-based action slot from the stack is made 0-based. Valid slots
                            // are 1–10; outside that range the string is still popped, so the
                            // string stack stays balanced.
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
                            if (index == -1 && key == -1) {
                                definition.parentDef = null;
                            } else {
                                definition.parentDef = IndexEntry.getComponent(index, -1, key);
                            }
                        } else if (opcode == 1302) {
                            opcode = intStack[--intStackPointer];
                            // The value is stored only when it equals one of the three listed
                            // values. Any other value is popped and ignored.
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
                            // topTexture was pushed last, so it is popped first.
                            definition.topTexture = intStack[--intStackPointer];
                            definition.secondTexture = intStack[--intStackPointer];
                        } else if (opcode == 1309) {
                            // Both values are always popped. index is 1-based, and only 1–10 are
                            // applied, as 0–9.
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
                            // 1312 takes a 1-based slot from 1 to 10 and throws outside it. 1313
                            // always writes slot 10, the eleventh entry, which is why the arrays
                            // hold 11.
                            if (opcode == 1312) {
                                intStackPointer -= 3;
                                index = intStack[intStackPointer] - 1;
                                slot = intStack[intStackPointer + 1];
                                amount2 = intStack[intStackPointer + 2];
                                // The parameter's type decides which stack receives the result, so
                                // callers must know the type in advance. The same applies to 4208,
                                // 4300, 4400 and 4500.
                                if (index < 0 || index > 9) {
                                    throw new RuntimeException("IOR13121313");
                                }
                            } else {
                                intStackPointer -= 2;
                                index = 10;
                                slot = intStack[intStackPointer];
                                amount2 = intStack[intStackPointer + 1];
                            }
                            // Clearing a slot on a component with no arrays does nothing and
                            // allocates nothing. The first non-zero value allocates all three
                            // arrays.
                            if (definition.faceTypes == null) {
                                if (slot == 0) {
                                    return;
                                }
                                definition.faceTypes = new byte[11];
                                definition.tintValues = new byte[11];
                                definition.modelTypes = new int[11];
                            }
                            // Both stored values are cast to byte, so only the low 8 bits survive.
                            // For example, 300 is stored as 44.
                            definition.faceTypes[index] = (byte) slot;
                            // Clearing one slot keeps hasAnimation true while any other slot is
                            // still non-zero. A non-zero value sets it directly.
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
                    // Opcodes 1200–1299 act on the selected component. For 2200–2299 a tile id is
                    // popped and 1000 subtracted to share these branches.
                    ObjectDefinition definition;
                    if (opcode >= 2000) {
                        opcode -= 1000;
                        definition = SceneSource.lookupTile(intStack[--intStackPointer], (byte) 71);
                    } else {
                        definition = active ? activeComponent : currentWidget;
                    }
                    // Every 1200/2200 opcode marks the component visible before the change. 1206
                    // and 1207 mark it again afterwards.
                    CollisionBox.markVisible(definition, 0);
                    // These six opcodes share one item-style setup and differ only in solid and
                    // minimapSize. 1208/1209 set solid. minimapSize is 0 for 1205/1209, 1 for
                    // 1212/1213 and 2 for 1200/1208.
                    if (opcode == 1200 || opcode == 1205 || opcode == 1208 || opcode == 1209 || opcode == 1212
                            || opcode == 1213) {
                        intStackPointer -= 2;
                        int shape = intStack[intStackPointer];
                        int tileIndex = intStack[intStackPointer + 1];
                        if (definition.id == -1) {
                            Caches.clearCaches(definition.model, 9);
                            OffsetState.invalidate(2, definition.model);
                            ObjectDefinition3.notifyUpdate(10, definition.model);
                        }
                        // A shape of -1 resets the component to tileIndex 1 with opacity and
                        // varbitIndex -1. tileIndex is then ignored and no lookup is done.
                        if (shape == -1) {
                            definition.tileIndex = 1;
                            definition.opacity = -1;
                            definition.varbitIndex = -1;
                        } else {
                            definition.varbitIndex = shape;
                            definition.animFlags = tileIndex;
                            if (opcode == 1208 || opcode == 1209) {
                                definition.solid = true;
                            } else {
                                definition.solid = false;
                            }
                            // The six view values are copied from the key-table entry for shape,
                            // and viewRange is then rescaled below.
                            ThreadUtil info = KeyTable.keyOwner.get(-1, shape);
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
                            // viewRange is scaled by 32 over sizeZ, or by 32 over modelOffset when
                            // sizeZ is not set. For example, 512 * 32 / 64 gives 256. With neither
                            // positive, the copied value stays.
                            if (definition.sizeZ > 0) {
                                definition.viewRange = definition.viewRange * 32 / definition.sizeZ;
                            } else if (definition.modelOffset > 0) {
                                definition.viewRange = definition.viewRange * 32 / definition.modelOffset;
                            }
                        }
                    } else if (opcode == 1201) {
                        // animFlags is reported only when varbitIndex is set. Otherwise 0.
                        definition.tileIndex = 2;
                        definition.opacity = intStack[--intStackPointer];
                        if (definition.id == -1) {
                            PacketWriter.writeMessage(48, definition.model);
                        }
                    } else if (opcode == 1202) {
                        definition.tileIndex = 3;
                        definition.opacity = -1;
                        if (definition.id == -1) {
                            PacketWriter.writeMessage(46, definition.model);
                        }
                    } else if (opcode == 1203) {
                        definition.tileIndex = 6;
                        definition.opacity = intStack[--intStackPointer];
                        if (definition.id == -1) {
                            PacketWriter.writeMessage(65, definition.model);
                        }
                    } else if (opcode == 1204) {
                        definition.tileIndex = 5;
                        definition.opacity = intStack[--intStackPointer];
                        if (definition.id == -1) {
                            PacketWriter.writeMessage(25, definition.model);
                        }
                    } else if (opcode == 1206) {
                        intStackPointer -= 4;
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
                        definition.opacity = intStack[intStackPointer];
                        definition.gameId = intStack[intStackPointer + 1];
                        // The third and fourth stack values act as flags: only exactly 1 counts as
                        // true.
                        if (intStack[intStackPointer + 2] == 1) {
                            definition.tileIndex = 9;
                        } else {
                            definition.tileIndex = 8;
                        }
                        if (intStack[intStackPointer + 3] == 1) {
                            definition.solid = true;
                        } else {
                            definition.solid = false;
                        }
                        if (definition.id == -1) {
                            PacketWriter.writeMessage(28, definition.model);
                        }
                    } else if (opcode == 1211) {
                        definition.tileIndex = 5;
                        // 1211 takes no stack arguments. The opacity comes from
                        // ResourceCache.activeIndex.
                        definition.opacity = ResourceCache.activeIndex;
                        definition.gameId = 0;
                        if (definition.id == -1) {
                            PacketWriter.writeMessage(118, definition.model);
                        }
                    } else {
                        throw new IllegalStateException(String.valueOf(opcode));
                    }
                }
            } else {
                // Opcodes 1100–1199 act on the selected component. For 2100–2199 a tile id is
                // popped and 1000 subtracted so they reach the same branches.
                ObjectDefinition definition;
                if (opcode >= 2000) {
                    opcode -= 1000;
                    definition = SceneSource.lookupTile(intStack[--intStackPointer], (byte) 71);
                } else {
                    definition = active ? activeComponent : currentWidget;
                }
                if (opcode == 1100) {
                    intStackPointer -= 2;
                    definition.rotationValue =
                            intStack[intStackPointer];
                    // The scroll position is clamped to 0..(extraTint - height), and the same
                    // pattern applies to tagCount with ambientTint - tileLayer. The upper clamp
                    // runs first, so a negative range gives 0. For example, extraTint 300, height
                    // 100 and a request of 250 gives 200.
                    if (definition.rotationValue > definition.extraTint - definition.height) {
                        definition.rotationValue =
                                definition.extraTint - definition.height;
                    }
                    if (definition.rotationValue < 0) {
                        definition.rotationValue = 0;
                    }
                    definition.tagCount =
                            intStack[intStackPointer + 1];
                    if (definition.tagCount > definition.ambientTint - definition.tileLayer) {
                        definition.tagCount =
                                definition.ambientTint - definition.tileLayer;
                    }
                    if (definition.tagCount < 0) {
                        definition.tagCount = 0;
                    }
                    CollisionBox.markVisible(definition, 0);
                    // The extra update call runs only for components with id -1, that is, ones not
                    // created by 100.
                    if (definition.id == -1) {
                        SceneManager.sendUpdate((byte) -101, definition.model);
                    }
                } else if (opcode == 1101) {
                    definition.animationKey =
                            intStack[--intStackPointer];
                    CollisionBox.markVisible(definition, 0);
                    if (definition.id == -1) {
                        // The stack holds a 1-based action slot. Missing actions, a slot past the
                        // end or a null entry give an empty string.
                        KeyTable.flushInput(definition.model, -125);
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
                    opcode =
                            intStack[--intStackPointer];
                    // Marking visible happens only when the value changes. The id -1 notification
                    // below is sent even when it does not change.
                    if (definition.modelId != opcode) {
                        definition.modelId = opcode;
                        CollisionBox.markVisible(definition, 0);
                    }
                    if (definition.id == -1) {
                        LinkedNode2.showWidget(118, definition.model);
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
                    definition.tileIndex = 1;
                    definition.opacity =
                            intStack[--intStackPointer];
                    CollisionBox.markVisible(definition, 0);
                    if (definition.id == -1) {
                        PacketWriter.writeMessage(80, definition.model);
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
                    if (definition.id == -1) {
                        OffsetState.invalidate(2, definition.model);
                        ObjectDefinition3.notifyUpdate(10, definition.model);
                    }
                } else if (opcode == 1110) {
                    opcode = intStack[--intStackPointer];
                    // A new wallTexture resets ambientBase, blockType and sceneCategory to their
                    // start values. Setting the same texture again keeps them.
                    if (definition.wallTexture != opcode) {
                        definition.wallTexture = opcode;
                        definition.ambientBase = 0;
                        definition.blockType = 1;
                        definition.sceneCategory = 0;
                        CollisionBox.markVisible(definition, 0);
                    }
                    if (definition.id == -1) {
                        Layout.refreshModel(definition.model, 55);
                    }
                } else if (opcode == 1111) {
                    definition.interactable =
                            intStack[--intStackPointer] == 1;
                    CollisionBox.markVisible(definition, 0);
                } else if (opcode == 1112) {
                    String title = stringStack[--stringStackPointer];
                    // The title is replaced and marked visible only when it differs.
                    // definition.title may be null here, which still compares as different.
                    if (!title.equals(definition.title)) {
                        definition.title = title;
                        CollisionBox.markVisible(definition, 0);
                    }
                    if (definition.id == -1) {
                        AppearanceSpec.playIcon(definition.model, false);
                    }
                } else if (opcode == 1113) {
                    definition.cacheKey =
                            intStack[--intStackPointer];
                    CollisionBox.markVisible(definition, 0);
                    if (definition.id == -1) {
                        ColorBlurFilter.enqueue(definition.model, 16);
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
                    // The extra refresh runs only for components whose flags are 0.
                    if (definition.flags == 0) {
                        ActorUpdater.refresh(56, false, definition);
                    }
                } else if (opcode == 1121) {
                    intStackPointer -= 2;
                    // Both values are stored as short, so only the low 16 bits of each stack int
                    // are kept.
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
                    if (definition.id == -1) {
                        OffsetState.invalidate(2, definition.model);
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
                    // A value equal to the parameter's default is not stored. Instead any override
                    // for that slot is removed, so only non-default values stay on the component.
                    if (gameId != ByteSprite.activeScene.get(slot, -3934).value) {
                        definition.setIntParam(gameId, slot, true);
                    } else {
                        definition.clearLinks(slot, (byte) -122);
                    }
                } else if (opcode == 1128) {
                    int slot = intStack[--intStackPointer];
                    String value = stringStack[--stringStackPointer];
                    // This is the string form of 1127. A value equal to the default label clears
                    // the override instead of storing it.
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
            // Opcodes 1000–1099 use the selected component. For 2000–2099 the lookup happens
            // before 1000 is subtracted, so both reach the same branches.
            ObjectDefinition definition;
            if (opcode >= 2000) {
                definition = SceneSource.lookupTile(intStack[--intStackPointer], (byte) 71);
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
                // wallType and wallShape are clamped to 0..5 before being narrowed to byte. opcode
                // is reused as a temporary here.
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
                if (definition.id == -1) {
                    ValueTable.componentMoved(11, definition.model);
                }
            } else if (opcode == 1001) {
                intStackPointer -= 4;
                definition.modelOffset = intStack[intStackPointer];
                definition.offset = intStack[intStackPointer + 1];
                // Setting the base size clears sizeZ and lightingValue, which 1200-style scaling
                // would otherwise use instead of modelOffset.
                definition.sizeZ = 0;
                definition.lightingValue = 0;
                opcode = intStack[intStackPointer + 2];
                // floorType and roofType are clamped to 0..4.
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
                boolean recursive = intStack[--intStackPointer] == 1;
                // Marking visible happens only when the flag changes, but the id -1 notification
                // is always sent.
                if (definition.castsShadow != recursive) {
                    definition.castsShadow = recursive;
                    CollisionBox.markVisible(definition, 0);
                }
                if (definition.id == -1) {
                    HuffmanCodec.sendMessage(-22839, definition.model);
                }
            } else if (opcode == 1004) {
                intStackPointer -= 2;
                definition.contourFlag = intStack[intStackPointer];
                definition.interactType = intStack[intStackPointer + 1];
                CollisionBox.markVisible(definition, 0);
                DefinitionStore.relayout(definition, (byte) 108);
                if (definition.flags == 0) {
                    ActorUpdater.refresh(91, false, definition);
                }
            } else if (opcode == 1005) {
                definition.hasWall = intStack[--intStackPointer] == 1;
            } else {
                throw new IllegalStateException(String.valueOf(opcode));
            }
        }
    }

}
