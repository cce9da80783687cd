/**
 * Static helpers that share one PacketBuffer field and bump a per-method counter on each call.
 * isValidRadixNumber checks whether a string parses as an integer in radix 2 to 36 without
 * overflow. readEntries reads a flag mask for each pending index and passes each actor to
 * Projectile2.readActorUpdate. handleMenuAction looks up an ObjectDefinition and may queue a
 * script; in pending state 10 it sends a message event, counts the click and applies settings for
 * actions 1 to 10. Several methods null sharedBuffer depending on a flag argument.
 */
final class CacheUtil {
    /**
     * Starts as an empty PacketBuffer from the static initializer; four methods here set it to
     * null on certain flag values, and nothing in this class recreates it.
     */
    static PacketBuffer sharedBuffer;
    static int selectCount;
    static int entryCount;
    static int menuActionCount;
    static int parseCount;
    static int defaultCount;

    static {
        sharedBuffer = new PacketBuffer(0);
    }

    /**
     * Returns true only when every character is accepted and at least one digit was read, so an
     * empty string gives false. A leading '-' makes each digit negative so the value builds up
     * below zero; a leading '+' is skipped only when negate is true, otherwise it fails as a
     * non-digit.
     */
    static final boolean isValidRadixNumber(boolean negate, String subject, byte b, int radixFlag) {
        // when set, the loop runs its body once before its first bound check
        boolean isBtd = client.flowFlag != 0;

        ++parseCount;
        // ~radixFlag < -37 holds when radixFlag is above 36, so only radixes 2 to 36 pass.
        if (radixFlag < 2 || ~radixFlag < -37) {
            throw new IllegalArgumentException(new StringBuffer("Invalid radix:").append(radixFlag).toString());
        }

        boolean testNeg = false;
        int value = 0;
        boolean valid = false;

        int i = subject.length();
        int x = 0;
        if (isBtd || x < i) {
            do {
                int cat = (int) subject.charAt(x);
                digit:
                {
                    if (x == 0) {
                        if (cat == 45) {
                            testNeg = true;
                            if (!isBtd) {
                                break digit;
                            }
                        }
                        if (cat == 43 && negate && !isBtd) {
                            break digit;
                        }
                    }

                    // '0'-'9' map to 0-9, and both 'A'-'Z' and 'a'-'z' map to 10-35; any other
                    // character fails at once.
                    if (cat < 48 || cat > 57) {
                        if (cat < 65 || cat > 90) {
                            if (cat < 97 || cat > 122) {
                                return false;
                            }
                            cat -= 87;
                            if (isBtd) {
                                return false;
                            }
                        } else {
                            cat -= 55;
                            if (isBtd) {
                                cat -= 48;
                            }
                        }
                    } else {
                        cat -= 48;
                    }

                    // Same as cat >= radixFlag, so for example 'G' (16) is rejected in radix 16.
                    if (~radixFlag >= ~cat) {
                        return false;
                    }

                    if (testNeg) {
                        cat = -cat;
                    }

                    // Worked example, "-7f" in radix 16: '-' sets testNeg, '7' gives -7, then 'f'
                    // gives -15 + 16 * -7 = -127.
                    int add = cat + radixFlag * value;
                    // Overflow guard: dividing the new total by the radix must give back the
                    // previous value, otherwise the string is rejected.
                    if (add / radixFlag != value) {
                        return false;
                    }

                    valid = true;
                    value = add;
                }
                ++x;
            } while (x < i);
        }

        // A b of 33 or less drops the shared buffer; it does not affect the result.
        if (b <= 33) {
            sharedBuffer = null;
        }
        return valid;
    }

    /**
     * Builds a new array on each call, holding the start, centre and end alignment values in that
     * order; b true clears sharedBuffer first.
     */
    static final LayoutNode[] getDefaultSprites(boolean b) {
        ++defaultCount;
        if (b) {
            sharedBuffer = null;
        }
        return new LayoutNode[]{StartAlignment.value, CenterAlignment.value, EndAlignment.value};
    }

    /**
     * Counts the call, then does nothing unless PlayerSettings.isSet reports the flag, in which
     * case it sends the SettingValues entry at that index; skipVal false also clears sharedBuffer.
     */
    static final void applyPlayerSetting(boolean skipVal, int flag) {
        ++selectCount;
        if (!PlayerSettings.isSet(flag, 0)) {
            return;
        }
        if (!skipVal) {
            sharedBuffer = null;
        }
        SettingsSender.send(-1, SettingValues.values[flag], 0);
    }

    /**
     * Always clears sharedBuffer; any o other than -23245 also calls getDefaultSprites, which
     * clears it again and discards the array.
     */
    public static void clearBuffer(int o) {
        sharedBuffer = null;
        if (o != -23245) {
            getDefaultSprites(true);
        }
    }

    /**
     * Reads a player update (Projectile2.readActorUpdate) for each of the first
     * ClientConfig.pendingCount indices in CacheEntry2.buffer (MapSceneLoader.decodeTile), in
     * order. Any count other than 1 first clears sharedBuffer through getDefaultSprites.
     */
    static final void readEntries(PacketBuffer buffer, int count) {
        // when set, the loop runs its body once before its first bound check
        boolean activeCount = client.flowFlag != 0;
        if (count != 1) {
            getDefaultSprites(true);
        }

        int currentIndex = 0;
        if (activeCount || currentIndex < ClientConfig.pendingCount) {
            do {
                int npcIndex = CacheEntry2.buffer[currentIndex];
                ActorEntity npc = PlayerList.players[npcIndex];
                // Bit 0 of the first byte announces a second byte, added at bits 8-15 because Java
                // uses only the low five bits of an int shift count (1214966952 & 31 = 8).
                int flags = buffer.readUnsignedByte((byte) -84);
                if (~(flags & 1) != -1) {
                    flags += buffer.readUnsignedByte((byte) -81) << 1214966952;
                }

                // Tested after the second byte is added, so bit 2048 is bit 3 of that byte; a
                // third byte then lands at bits 16-23 (908369424 & 31 = 16). Bytes 0x01, 0x08,
                // 0x02 give 0x020801.
                if ((flags & 2048) != 0) {
                    flags += buffer.readUnsignedByte((byte) -81) << 908369424;
                }

                Projectile2.readActorUpdate(npc, npcIndex, flags, 30373, buffer);
                ++currentIndex;
            } while (currentIndex < ClientConfig.pendingCount);
        }

        ++entryCount;
    }

    /**
     * Nothing happens when ComponentLookup.find returns null. A definition with lodModels has a
     * script event carrying the action and option text passed to ScriptInterpreter.loadScript
     * before any other check, so later early returns don't stop it.
     */
    static final void handleMenuAction(int action, int option, int id, String optionText, int idx) {
        ++menuActionCount;
        ObjectDefinition def = ComponentLookup.find(idx, -1, id);
        if (def == null) {
            return;
        }

        if (def.lodModels != null) {
            ActionEvent2 event = new ActionEvent2();
            event.arguments = def.lodModels;
            event.opIndex = action;
            event.source = def;
            event.opBase = optionText;
            ScriptInterpreter.loadScript(event);
        }

        // ~x != -11 means pendingState != 10; the per-action handling below runs only in state 10.
        if (~SphereMapEffect.pendingState != -11) {
            return;
        }

        // action counts from 1 here, while isWall is given action - 1.
        if (!client.getComponentSettings(def).isWall(action - 1, (byte) -119)) {
            return;
        }

        // The blocks are separate ifs, not else-if, so one call can run two of them; action 1 with
        // option 1 runs both the first and the second block.
        if (action == 1) {
            ItemSlotRenderer.showMessage((byte) 118, FirstOptionEvents.firstOption);
            ++FirstOptionStats.firstOptionClicks;
            HslColor.applySettings(idx, id, def.varbitIndex, -1);
        }

        if (action == option) {
            ItemSlotRenderer.showMessage((byte) 118, SecondOptionEvents.secondOption);
            ++SecondOptionStats.secondOptionClicks;
            // option ^ 0xfffffffd equals ~(option ^ 2), so option 2 gives -1, the value the
            // fixed-argument blocks pass; option + -3 in the fifth block also gives -1 for option
            // 2.
            HslColor.applySettings(idx, id, def.varbitIndex, option ^ 0xfffffffd);
        }

        if (action == 3) {
            ++Scene.thirdOptionClicks;
            ItemSlotRenderer.showMessage((byte) 118, ThirdOptionEvents.thirdOption);
            HslColor.applySettings(idx, id, def.varbitIndex, option ^ 0xfffffffd);
        }

        if (action == 4) {
            ++FourthOptionStats.fourthOptionClicks;
            ItemSlotRenderer.showMessage((byte) 118, FourthOptionEvents.fourthOption);
            HslColor.applySettings(idx, id, def.varbitIndex, -1);
        }

        if (action == 5) {
            ++FifthOptionStats.fifthOptionClicks;
            ItemSlotRenderer.showMessage((byte) 118, FifthOptionEvents.fifthOption);
            HslColor.applySettings(idx, id, def.varbitIndex, option + -3);
        }

        if (action == 6) {
            ItemSlotRenderer.showMessage((byte) 118, EventIds.sixthOption);
            ++SixthOptionStats.sixthOptionClicks;
            HslColor.applySettings(idx, id, def.varbitIndex, -1);
        }

        if (action == 7) {
            ++SeventhOptionStats.seventhOptionClicks;
            ItemSlotRenderer.showMessage((byte) 118, SeventhOptionEvents.seventhOption);
            HslColor.applySettings(idx, id, def.varbitIndex, -1);
        }

        if (action == 8) {
            ItemSlotRenderer.showMessage((byte) 118, EighthOptionEvents.eighthOption);
            ++EighthOptionStats.eighthOptionClicks;
            HslColor.applySettings(idx, id, def.varbitIndex, -1);
        }

        if (action == 9) {
            ++NinthOptionStats.ninthOptionClicks;
            ItemSlotRenderer.showMessage((byte) 118, NinthOptionEvents.ninthOption);
            HslColor.applySettings(idx, id, def.varbitIndex, -1);
        }

        if (action == 10) {
            ++TenthOptionStats.tenthOptionClicks;
            ItemSlotRenderer.showMessage((byte) 118, TenthOptionEvents.tenthOption);
            HslColor.applySettings(idx, id, def.varbitIndex, -1);
        }
    }
}
