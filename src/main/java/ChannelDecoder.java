/**
 * Decodes a packed byte stream into per-note tables for 128 notes and later resolves each note's
 * pending data entry through an archive source. The constructor reads run-length groups that share
 * one value across consecutive notes: frequencies, pending keys, panning, envelope, voice and
 * volume. Volume and envelope are then reshaped along piecewise-linear curves, and per-voice
 * envelopes and modulation values are filled in. loadPending then turns each nonzero pending key
 * into a loaded slot and clears it, so it needs the pending array that clearPending drops. The
 * static methods update shared counters and walk three spawn lists, recomputing each node's
 * movement state and screen extents.
 */
final class ChannelDecoder extends CacheNode2 {
    int loopLength;
    static int loopRunCount;
    short[] frequencies;
    static int[] blockSizes = new int[]{16, 32, 64, 128};
    static int flushCount;
    static int decodeState = -1;
    static int checkCount;
    private int[] pendingFlags;
    byte[] volumes;
    byte[] envelope;
    static int runCount;
    static int resetCount;
    byte[] panning;
    ModelLoader6[] voices;
    ByteRangeBuffer[] slots;

    /**
     * Only a guard of -2 does any work; any other value returns false before a slot is touched. A
     * null filter selects all 128 slots, otherwise only slots with a nonzero filter byte are
     * visited. Consecutive slots with the same key reuse the previous load instead of loading
     * again. The result is false if any load came back null; those slots keep their pending key,
     * so a later call can retry them.
     */
    final boolean loadPending(byte[] filter, ArchiveSource source, byte guard, int[] keys) {
        int flag = client.flowGuard;
        ++runCount;
        boolean ok = true;
        int lastKey = 0;
        ByteRangeBuffer loaded = null;
        if (guard != -2) return false;
        for (int slot = 0; slot < 128; ++slot) {
            if (filter == null || filter[slot] != 0) {
                int key = pendingFlags[slot];
                if (key != 0) {
                    if (key != lastKey) {
                        lastKey = key;
                        // Keys are stored plus one so that zero can mean no entry; removing the
                        // one leaves the loader choice in the low bit and the id in the bits from
                        // 2 up.
                        key -= 1;
                        // The low bit selects which loader serves the entry.
                        if (-1 != ~(key & 1)) {
                            loaded = source.loadVariant(key >> 2, guard - 82, keys);
                            if (flag != 0) loaded = source.loadBase(key >> 2, guard - 85, keys);
                        } else loaded = source.loadBase(key >> 2, guard - 85, keys);
                        // A failed load leaves loaded null, so this slot and any following slots
                        // with the same key stay pending.
                        if (loaded == null) ok = false;
                    }
                    if (loaded != null) {
                        slots[slot] = loaded;
                        pendingFlags[slot] = 0;
                    }
                }
            }
        }
        return ok;
    }

    /**
     * The call is counted even when enable is false, but nothing is reset then. A version outside
     * 0..2 falls back to 0, and the player array gets one entry more than the mask bits for that
     * version. For example, version 5 becomes 0 and the array is sized from maskBits[0].
     */
    static final void initBuffers(int version, boolean enable) {
        ++resetCount;
        if (!enable) return;
        if (version < 0 || version > 2) version = 0;
        ScaleFilter.version = version;
        int size = 1 + TerrainTileBuilder.maskBits[ScaleFilter.version];
        EntityUpdater.players = new Buffer2[size];
        QueueState.length = 0;
        PendingCounts.total = 0;
    }

    /**
     * Walks three lists in order: every node of the shared buffer is passed to
     * EmitterUpdater.update, then every node of the state holder, then every node of the pool. The
     * last two lists also get their movement state recomputed and their screen extents refreshed
     * before the update, and the method returns when the pool walk reaches its end.
     */
    static final void processChannels(int offsetA, int offsetB, int seed, int mode, int key) {
        int flag = client.flowGuard;
        LocationSpawn node = (LocationSpawn) LocSpawn.sharedBuffer.head((byte) 112);
        while (true) {
            if (node == null) {
                ++checkCount;
                if (mode != 31777) processChannels(-2, -109, -19, -13, 100);
                LocationSpawn npcNode = (LocationSpawn) TerrainRenderer2.stateHolder.head((byte) 70);
                while (true) {
                    if (npcNode == null) {
                        LocationSpawn playerNode = (LocationSpawn) TileSlot2.pool.first(mode - 31846);
                        while (true) {
                            if (playerNode == null) return;

                            // State 0 means random idle, 2 and 3 mean the current animation
                            // matches one of two groups of four fields in the movement definition,
                            // and 1 means it matches neither group.
                            int state = 1;
                            ObjectDefinition2 movement = playerNode.definition.getDefinition(5832);

                            if (!playerNode.definition.randomIdle) {
                                if (playerNode.definition.currentAnim == movement.nameTextId
                                        || movement.sideId == playerNode.definition.currentAnim
                                        || playerNode.definition.currentAnim == movement.rotationAlt
                                        || playerNode.definition.currentAnim == movement.ambientTint) {
                                    state = 2;
                                    if (flag != 0) state = 0;
                                } else if (playerNode.definition.currentAnim == movement.hueAlt
                                        || movement.mapIconId == playerNode.definition.currentAnim
                                        || movement.ambientLight == playerNode.definition.currentAnim
                                        || movement.clipFlag == playerNode.definition.currentAnim) {
                                    state = 3;
                                    if (flag != 0) state = 0;
                                }
                            } else state = 0;
                            // Inverting both sides keeps the comparison equal to a plain
                            // inequality, so the branch runs only when the state changed.
                            if (~state != ~playerNode.movementState) {
                                int resolved = ModelData2.selectAnimation(playerNode.definition, mode ^ 0x7c2e);
                                // The cached sample and models are dropped only when the resolved
                                // animation or the visibility flag differs; a state change that
                                // resolves to the same animation keeps them.
                                if (~playerNode.stateId != ~resolved || !playerNode.visibleFlag == playerNode.definition.wasFlagged) {
                                    if (playerNode.sampleVoice != null) {
                                        // The voice goes back to the shared cache before the
                                        // reference is cleared, so the cache can reuse it.
                                        TerrainLighter.sharedCache.release(playerNode.sampleVoice);
                                        playerNode.sampleVoice = null;
                                    }
                                    playerNode.visibleFlag = playerNode.definition.wasFlagged;
                                    playerNode.modelCache = null;
                                    playerNode.pendingNode = null;
                                    playerNode.stateId = resolved;
                                }
                                playerNode.movementState = state;
                            }

                            playerNode.baseX = playerNode.definition.colorValue;
                            // Java uses only the low five bits of an int shift count, so this
                            // shift and the three like it move the scale left by 8. screenX is
                            // colorValue plus scale times 256, and plane is built the same way
                            // from frameIndex.
                            playerNode.screenX = playerNode.definition.colorValue + (playerNode.definition.getScale(-25747) << -865792856);
                            playerNode.yaw = playerNode.definition.frameIndex;
                            playerNode.plane = playerNode.definition.frameIndex + (playerNode.definition.getScale(mode - 57524) << 1932099400);

                            EmitterUpdater.update(key, 97, seed, offsetA, offsetB, playerNode);
                            playerNode = (LocationSpawn) TileSlot2.pool.next(0);
                        }
                    }

                    // Same state rules as the pool walk above, applied to the location definition
                    // of each state holder node.
                    int state = 1;
                    ObjectDefinition2 movement = npcNode.locDef.getDefinition(5832);
                    if (!npcNode.locDef.randomIdle) {
                        if (movement.nameTextId == npcNode.locDef.currentAnim || npcNode.locDef.currentAnim == movement.sideId
                                || movement.rotationAlt == npcNode.locDef.currentAnim || movement.ambientTint == npcNode.locDef.currentAnim) {
                            state = 2;
                        } else if (movement.hueAlt == npcNode.locDef.currentAnim || movement.mapIconId == npcNode.locDef.currentAnim
                                || npcNode.locDef.currentAnim == movement.ambientLight || npcNode.locDef.currentAnim == movement.clipFlag) {
                            state = 3;
                            if (flag != 0) state = 2;
                        }
                    } else state = 0;

                    if (!(state == npcNode.movementState)) {
                        // A definition with model ids is first resolved through the shared
                        // variable state; a null result or a plane level of -1 hides the node by
                        // setting stateId to -1.
                        int resolved = LocPlacement.getPlaneLevel(120, npcNode.locDef);
                        ObjectDefinition3 definition = npcNode.locDef.definition;
                        if (definition.modelIds != null) definition = definition.resolveImpostor(VarState.instance, (byte) -32);
                        if (definition == null || resolved == -1) {
                            npcNode.stateId = -1;
                            npcNode.visibleFlag = false;
                        } else if (npcNode.stateId != resolved || definition.ignoreClipping == !npcNode.visibleFlag) {
                            if (npcNode.sampleVoice != null) {
                                TerrainLighter.sharedCache.release(npcNode.sampleVoice);
                                npcNode.sampleVoice = null;
                            }
                            npcNode.visibleFlag = definition.ignoreClipping;
                            npcNode.pendingNode = null;
                            npcNode.stateId = resolved;
                            npcNode.modelCache = null;
                            if (flag != 0) {
                                npcNode.stateId = -1;
                                npcNode.visibleFlag = false;
                            }
                        }
                        npcNode.movementState = state;
                    }

                    npcNode.baseX = npcNode.locDef.colorValue;
                    npcNode.screenX = npcNode.locDef.colorValue + (npcNode.locDef.getScale(mode ^ 0xffffe74c) << 1780288872);
                    npcNode.yaw = npcNode.locDef.frameIndex;
                    npcNode.plane = npcNode.locDef.frameIndex - -(npcNode.locDef.getScale(-25747) << 2133292136);

                    EmitterUpdater.update(key, mode ^ 0x7c10, seed, offsetA, offsetB, npcNode);
                    npcNode = (LocationSpawn) TerrainRenderer2.stateHolder.next(mode ^ 0xffffd2dd);
                }
            }

            // Shared buffer nodes only get the emitter update, with no state or extent changes.
            EmitterUpdater.update(key, 25, seed, offsetA, offsetB, node);
            node = (LocationSpawn) LocSpawn.sharedBuffer.next(-20740);
        }
    }

    /**
     * The result is always 46; the argument only decides whether decodeState is overwritten.
     */
    static final int computeConstant(int check) {
        if (check != -15195) decodeState = -104;
        ++loopRunCount;
        return 46;
    }

    /**
     * Every read below advances one shared stream, so the order of the sections is part of the
     * format and cannot be changed without changing the data. Each section is a run table of
     * counts ended by a zero byte; every run applies one value to that many consecutive notes, and
     * the last run has a count of -1 so it covers all remaining notes.
     */
    ChannelDecoder(byte[] data) {
        int flag = client.flowGuard;
        envelope = new byte[128];
        frequencies = new short[128];
        volumes = new byte[128];
        panning = new byte[128];
        pendingFlags = new int[128];
        voices = new ModelLoader6[128];
        slots = new ByteRangeBuffer[128];

        final ByteStream buffer = new ByteStream(data);

        // Run-length tables, each terminated by a zero byte.
        int panningRunLength = 0;
        while (buffer.data[buffer.position + panningRunLength] != 0) panningRunLength++;
        byte[] panningRuns = new byte[panningRunLength];
        for (int i = 0; i < panningRunLength; i++) panningRuns[i] = buffer.readByte(false);
        // The count grows by one for the open-ended final run, and the stream skips one value byte
        // per run. The pan values are read later from panningPos, outside the stream's own
        // position.
        panningRunLength++;
        buffer.position++;
        int panningPos = buffer.position;
        buffer.position += panningRunLength;

        // The envelope table has the same layout: run counts, a zero, then one value byte per run
        // including the final one, read later from envelopePos.
        int envelopeRunLength = 0;
        while (buffer.data[buffer.position + envelopeRunLength] != 0) envelopeRunLength++;
        byte[] envelopeRuns = new byte[envelopeRunLength];
        for (int i = 0; i < envelopeRunLength; i++) envelopeRuns[i] = buffer.readByte(false);
        envelopeRunLength++;
        buffer.position++;
        int envelopePos = buffer.position;
        buffer.position += envelopeRunLength;

        // Voice runs are followed by one index byte per run after the first two, not by a raw
        // value block.
        int voiceRunLength = 0;
        while (buffer.data[buffer.position + voiceRunLength] != 0) voiceRunLength++;
        byte[] voiceRuns = new byte[voiceRunLength];
        for (int i = 0; i < voiceRunLength; i++) voiceRuns[i] = buffer.readByte(false);
        buffer.position++;
        voiceRunLength++;
        byte[] voiceIndices = new byte[voiceRunLength];
        int voiceCount;
        // Runs 0 and 1 always use voices 0 and 1. A zero byte opens a new voice; a nonzero byte
        // reuses one, minus one when it is at most the previous index. For example, after previous
        // 1 a zero gives voice 2, and a following 1 gives voice 0.
        if (voiceRunLength > 1) {
            voiceIndices[1] = 1;
            int previous = 1;
            voiceCount = 2;
            for (int i = 2; i < voiceRunLength; i++) {
                int value = buffer.readUnsignedByte((byte) -62);
                if (value != 0) {
                    if (value <= previous) value--;
                    previous = value;
                    if (flag != 0) previous = voiceCount++;
                } else {
                    previous = voiceCount++;
                }
                voiceIndices[i] = (byte) previous;
            }
        } else {
            // With no voice runs only one voice exists and every flagged note uses it.
            voiceCount = voiceRunLength;
        }

        // Each voice reads two point counts. An attack envelope holds two bytes per point; a
        // release envelope holds one extra pair, whose value byte is 64 and is filled in first.
        ModelLoader6[] voiceTable = new ModelLoader6[voiceCount];
        for (int i = 0; i < voiceTable.length; i++) {
            ModelLoader6 voice = voiceTable[i] = new ModelLoader6();
            int len = buffer.readUnsignedByte((byte) -83);
            if (len > 0) {
                voice.attackEnvelope = new byte[2 * len];
            }
            int len2 = buffer.readUnsignedByte((byte) -72);
            if (len2 > 0) {
                voice.releaseEnvelope = new byte[2 + len2 * 2];
                voice.releaseEnvelope[1] = 64;
            }
        }
        // A count of zero leaves the curve null and skips its scaling step below.
        int volumePoints = buffer.readUnsignedByte((byte) -68);
        byte[] volumeCurve = volumePoints <= 0 ? null : new byte[2 * volumePoints];
        int envelopePoints = buffer.readUnsignedByte((byte) -74);
        byte[] envelopeCurve = envelopePoints > 0 ? new byte[envelopePoints * 2] : null;

        // The key runs drive two tables: the pending keys here and the volumes further down.
        int keyRunLength = 0;
        while (buffer.data[keyRunLength + buffer.position] != 0) keyRunLength++;
        byte[] keyRuns = new byte[keyRunLength];
        for (int i = 0; i < keyRunLength; i++) keyRuns[i] = buffer.readByte(false);
        buffer.position++;
        keyRunLength++;

        int frequency = 0;
        // Frequencies are delta coded: low bytes are summed across notes, then high bytes are
        // summed and added shifted left by 8. Low deltas 5 and 3 give 5 and 8 before the high
        // part.
        for (int i = 0; i < 128; i++) {
            frequency += buffer.readUnsignedByte((byte) -95);
            frequencies[i] = (short) frequency;
        }
        int frequencyHigh = 0;
        for (int i = 0; i < 128; i++) {
            frequencyHigh += buffer.readUnsignedByte((byte) -119);
            frequencies[i] += frequencyHigh << 8;
        }

        int keyRemaining = 0;
        int keyRunIndex = 0;
        int pending = 0;
        // Each key run reads one compact int. It becomes the note's pending key and, less one and
        // shifted left by 14, is combined into the note's frequency.
        for (int i = 0; i < 128; i++) {
            if (keyRemaining == 0) {
                if (keyRuns.length <= keyRunIndex) {
                    keyRemaining = -1;
                    if (flag != 0) keyRemaining = keyRuns[keyRunIndex++];
                } else {
                    keyRemaining = keyRuns[keyRunIndex++];
                }
                pending = buffer.readCompactInt(1514965415);
            }
            frequencies[i] += TileSlot2.combineFlags(32768, pending - 1 << 14);
            pendingFlags[i] = pending;
            keyRemaining--;
        }

        int panningRemaining = 0;
        int panningRunIndex = 0;
        int pan = 0;
        // Notes with no pending key are skipped and do not use up a run. A stored pan byte is
        // reduced by one, so 65 gives 64.
        for (int i = 0; i < 128; i++) {
            if (pendingFlags[i] != 0) {
                if (panningRemaining == 0) {
                    if (panningRunIndex < panningRuns.length) {
                        panningRemaining = panningRuns[panningRunIndex++];
                        if (flag != 0) panningRemaining = -1;
                    } else {
                        panningRemaining = -1;
                    }
                    pan = buffer.data[panningPos++] - 1;
                }
                panning[i] = (byte) pan;
                panningRemaining--;
            }
        }

        int envelopeRunIndex = 0;
        int envelopeRemaining = 0;
        int envelopeValue = 0;
        for (int i = 0; i < 128; i++) {
            if (pendingFlags[i] != 0) {
                if (envelopeRemaining == 0) {
                    // Addition binds tighter than the shift, so a stored 0 gives (16 + 0) * 4 =
                    // 64, and a stored 4 gives 80.
                    envelopeValue = 16 + buffer.data[envelopePos++] << 2;
                    if (envelopeRunIndex < envelopeRuns.length) {
                        envelopeRemaining = envelopeRuns[envelopeRunIndex++];
                        if (flag != 0) envelopeRemaining = -1;
                    } else {
                        envelopeRemaining = -1;
                    }
                }
                envelopeRemaining--;
                envelope[i] = (byte) envelopeValue;
            }
        }

        int voiceRunIndex = 0;
        int voiceRemaining = 0;
        ModelLoader6 currentVoice = null;
        for (int i = 0; i < 128; i++) {
            if (pendingFlags[i] != 0) {
                if (voiceRemaining == 0) {
                    // The voice is chosen by the run's position in voiceIndices, so run k of
                    // flagged notes shares voiceTable[voiceIndices[k]].
                    currentVoice = voiceTable[voiceIndices[voiceRunIndex]];
                    if (voiceRunIndex < voiceRuns.length) {
                        voiceRemaining = voiceRuns[voiceRunIndex++];
                        if (flag != 0) voiceRemaining = -1;
                    } else {
                        voiceRemaining = -1;
                    }
                }
                voices[i] = currentVoice;
                voiceRemaining--;
            }
        }

        int volumeRunIndex = 0;
        int volumeRemaining = 0;
        int volume = 0;
        // Volumes follow the key runs over all notes, including ones with no pending key. A new
        // byte plus one is read only when a run starts on a note with a positive key; otherwise
        // the earlier volume carries on.
        for (int i = 0; i < 128; i++) {
            if (volumeRemaining == 0) {
                if (keyRuns.length > volumeRunIndex) {
                    volumeRemaining = keyRuns[volumeRunIndex++];
                    if (flag != 0) volumeRemaining = -1;
                } else {
                    volumeRemaining = -1;
                }
                if (pendingFlags[i] > 0) {
                    volume = buffer.readUnsignedByte((byte) -87) + 1;
                }
            }
            volumeRemaining--;
            volumes[i] = (byte) volume;
        }

        // A stored 0 gives a loop length of 1.
        loopLength = 1 + buffer.readUnsignedByte((byte) -71);

        for (int i = 0; i < voiceCount; i++) {
            ModelLoader6 voice = voiceTable[i];
            if (voice.attackEnvelope != null) {
                // Envelope values sit at odd indices and are read before any positions; positions
                // come later, after the volume and envelope curve values.
                for (int j = 1; j < voice.attackEnvelope.length; j += 2) {
                    voice.attackEnvelope[j] = buffer.readByte(false);
                }
            }
            if (voice.releaseEnvelope != null) {
                // The first release pair keeps its preset 64 and the last pair's value stays zero,
                // so only the values between them are read.
                for (int j = 3; j < voice.releaseEnvelope.length - 2; j += 2) {
                    voice.releaseEnvelope[j] = buffer.readByte(false);
                }
            }
        }
        if (volumeCurve != null) {
            for (int i = 1; i < volumeCurve.length; i += 2) {
                volumeCurve[i] = buffer.readByte(false);
            }
        }
        if (envelopeCurve != null) {
            for (int i = 1; i < envelopeCurve.length; i += 2) {
                envelopeCurve[i] = buffer.readByte(false);
            }
        }
        for (int i = 0; i < voiceCount; i++) {
            ModelLoader6 voice = voiceTable[i];
            if (voice.releaseEnvelope != null) {
                int point = 0;
                // Positions are cumulative and each step adds one more than the stored byte, so
                // stored 0, 0 and 4 give 1, 2 and 7. This keeps positions strictly rising.
                for (int j = 2; j < voice.releaseEnvelope.length; j += 2) {
                    point = buffer.readUnsignedByte((byte) -76) + point - -1;
                    voice.releaseEnvelope[j] = (byte) point;
                }
            }
        }
        for (int i = 0; i < voiceCount; i++) {
            ModelLoader6 voice = voiceTable[i];
            if (voice.attackEnvelope != null) {
                int point = 0;
                // Attack position 0 stays at zero from array creation; later positions rise with
                // the same plus-one rule.
                for (int j = 2; j < voice.attackEnvelope.length; j += 2) {
                    point += 1 + buffer.readUnsignedByte((byte) -69);
                    voice.attackEnvelope[j] = (byte) point;
                }
            }
        }

        // Scale the volumes along the piecewise-linear volume curve.
        if (volumeCurve != null) {
            // Curve points are (note, level) pairs whose note positions also rise by at least one.
            // Every volume is multiplied by the level and divided by 64 with rounding, so level 64
            // keeps a volume unchanged: (64 * 100 + 32) >> 6 = 100.
            int point = buffer.readUnsignedByte((byte) -123);
            volumeCurve[0] = (byte) point;
            for (int i = 2; i < volumeCurve.length; i += 2) {
                point += 1 - -buffer.readUnsignedByte((byte) -126);
                volumeCurve[i] = (byte) point;
            }
            byte start = volumeCurve[0];
            byte startLevel = volumeCurve[1];
            for (int i = 0; i < start; i++) {
                volumes[i] = (byte) (startLevel * volumes[i] + 32 >> 6);
            }
            for (int i = 2; i < volumeCurve.length; i += 2) {
                byte end = volumeCurve[i];
                byte endLevel = volumeCurve[i + 1];
                // Over a segment, scaled starts at startLevel times the span plus half the span
                // and moves by endLevel minus startLevel per note; each note's level comes from
                // passing the span and scaled to MathUtil.divide. For start 10, end 20, levels 64
                // and 32, it starts at 645 and falls by 32 per note.
                int scaled = startLevel * (end - start) + (end - start) / 2;
                for (int note = start; note < end; note++) {
                    int level = MathUtil.divide(end - start, (byte) 102, scaled);
                    volumes[note] = (byte) (volumes[note] * level + 32 >> 6);
                    scaled += endLevel - startLevel;
                }
                start = end;
                startLevel = endLevel;
            }
            // Notes past the last point take the last level.
            for (int i = start; i < 128; i++) {
                volumes[i] = (byte) (volumes[i] * startLevel + 32 >> 6);
            }
        }

        // Offset the envelope along its curve, clamped to 0..128.
        if (envelopeCurve != null) {
            // The envelope curve has the same pairs, but it adds twice each stored offset to the
            // unsigned envelope and clamps the sum to 0..128 instead of scaling. An offset of -10
            // on an envelope of 64 gives 44.
            int point = buffer.readUnsignedByte((byte) -111);
            envelopeCurve[0] = (byte) point;
            for (int i = 2; i < envelopeCurve.length; i += 2) {
                point = buffer.readUnsignedByte((byte) -75) + point - -1;
                envelopeCurve[i] = (byte) point;
            }
            byte start = envelopeCurve[0];
            int startOffset = envelopeCurve[1] << 1;
            for (int i = 0; i < start; i++) {
                int value = startOffset + (0xff & envelope[i]);
                if (value < 0) value = 0;
                if (value > 128) value = 128;
                envelope[i] = (byte) value;
            }
            for (int i = 2; i < envelopeCurve.length; i += 2) {
                byte end = envelopeCurve[i];
                int endOffset = envelopeCurve[1 + i] << 1;
                // Built like the volume step, starting from twice the start offset; the per-note
                // result comes from MathUtil.divide and is clamped after it is added.
                int scaled = (end - start) / 2 + startOffset * (end - start);
                for (int note = start; note < end; note++) {
                    int value = MathUtil.divide(end - start, (byte) 102, scaled) + (envelope[note] & 0xff);
                    if (value < 0) value = 0;
                    if (value > 128) value = 128;
                    scaled += endOffset - startOffset;
                    envelope[note] = (byte) value;
                }
                start = end;
                startOffset = endOffset;
            }
            for (int i = start; i < 128; i++) {
                int value = startOffset + (0xff & envelope[i]);
                if (value < 0) value = 0;
                if (value > 128) value = 128;
                envelope[i] = (byte) value;
            }
        }

        // The decay pitch scale is read only for voices with a positive decay rate, so the decay
        // rates must come first.
        for (int i = 0; i < voiceCount; i++) {
            voiceTable[i].decayRate = buffer.readUnsignedByte((byte) -101);
        }
        for (int i = 0; i < voiceCount; i++) {
            ModelLoader6 voice = voiceTable[i];
            if (voice.attackEnvelope != null) {
                voice.attackPitchScale = buffer.readUnsignedByte((byte) -105);
            }
            if (voice.releaseEnvelope != null) {
                voice.releasePitchScale = buffer.readUnsignedByte((byte) -111);
            }
            // Each voice reads up to three bytes in the order attack, release, decay, skipping any
            // it does not have.
            if (voice.decayRate > 0) {
                voice.decayPitchScale = buffer.readUnsignedByte((byte) -104);
            }
        }
        for (int i = 0; i < voiceCount; i++) {
            voiceTable[i].vibratoAmount = buffer.readUnsignedByte((byte) -115);
        }
        // Vibrato rate is read only when the amount is positive, and vibrato delay only when the
        // rate is positive, so the three loops must stay in this order.
        for (int i = 0; i < voiceCount; i++) {
            ModelLoader6 voice = voiceTable[i];
            if (voice.vibratoAmount > 0) {
                voice.vibratoRate = buffer.readUnsignedByte((byte) -114);
            }
        }
        for (int i = 0; i < voiceCount; i++) {
            ModelLoader6 voice = voiceTable[i];
            if (voice.vibratoRate > 0) {
                voice.vibratoDelay = buffer.readUnsignedByte((byte) -111);
            }
        }
    }

    /**
     * The argument only decides whether decodeState is set to 68; the block size table is dropped
     * either way.
     */
    public static void releaseTables(byte check) {
        blockSizes = null;
        if (check != -122) decodeState = 68;
    }

    /**
     * Thresholds below 47 do nothing. At 47 or above the pending keys are dropped, and loadPending
     * reads them, so it must not be called after that.
     */
    final void clearPending(int threshold) {
        ++flushCount;
        if (threshold < 47) return;
        pendingFlags = null;
    }

    public ChannelDecoder() {
    }

}
