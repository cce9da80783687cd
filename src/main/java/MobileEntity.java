/**
 * An abstract moving scene entity that turns, tilts, queues steps, plays two spot animations and
 * keeps effect state for its models; subclasses supply the definition id (computeSpeed), the
 * height and the target checks. getDefinition resolves the definition that stepMovement,
 * setTargetYaw, setFacingAngle and getHeight read. setTargetYaw and setFacingAngle set targetYaw,
 * and stepMovement eases walker toward it while moving the rotationX and rotationY trackers.
 * applyTransform passes those tilts to a renderer. incrementUpdate derives tile bounds from the
 * fine position and scale, widened by collisionFlags and clipBox, and buildModels merges model
 * effects into modelCache and hands it those bounds.
 */
abstract class MobileEntity extends AnimationFrame {
    /**
     * Yaw tracker. stepMovement moves it toward targetYaw on each call, setFacingAngle snaps it,
     * and collisionFlags reads it to decide which collisionMask bit opens which side.
     */
    CameraScroller walker;
    int animationLoops;
    int walkSpeed;
    int strideLength;
    /**
     * Set by computeFootprint to half the lower diagonal corner sum, minus brightness.
     */
    int loadCount;
    static int resetCalls;
    /** The rotation copied from PixelSource.rotation when a frame config is applied. */
    static float activeRotation;
    int typeId;
    int moveSpeed;
    int spotTick;
    int faceTarget;
    int baseHeight;
    int targetIndex = -1;
    int stepCount;
    /**
     * Footprint size in tiles, 1 by default. incrementUpdate turns it into a fine-unit radius of
     * 240 + (scale - 1) * 256.
     */
    private int scale;
    int queuedMove;
    int animationExtra;
    /**
     * Front-to-back angle from computeFootprint, in 0..16383 and clamped to within limitCurve of
     * zero. startPos holds the matching side-to-side angle.
     */
    int curveX;
    byte typeFlag;
    int idleTicks;
    AnimationSlot[] slots = new AnimationSlot[12];
    /**
     * computeFootprint sets this to -6 unless keepCycle is true.
     */
    int overheadCycle;
    int spotExtra;
    int worldX;
    int animation;
    int spotParam;
    static int stepCalls;
    static int scaleSetCalls;
    int animationFrame;
    int animationParam;
    static int routeCalls;
    int walkFrame;
    int worldY;
    int spotAnimation;
    int idleAnimation;
    /**
     * queuedX, queuedY and queuedDelay are parallel slots filled by queueStep. The constructor
     * sizes all three to 4, which matches the slot loop in queueStep.
     */
    int[] queuedX;
    boolean hasQueued;
    int queuedStep;
    int lastSpeed;
    int routeIndex;
    byte stateByte;
    static int finalizeTotal;
    int followIndex;
    int overheadTimer;
    int[] queuedDelay;
    byte lastMode;
    int animationDelayState;
    int spotStart;
    static int footprintCalls;
    static DebugFlags debugFlags;
    static int scaleGetCalls;
    static int yawCalls;
    int hitTimer;
    int animationStart;
    /**
     * Defaults to 256. stepMovement uses it for both rate arguments when the definition's
     * spriteSet is zero. When it and spriteSet are both zero, setFacingAngle ignores unforced
     * turns.
     */
    int turnSpeed;
    int[] queuedY;
    int spotFrame;
    static int heightCalls;
    int moveDelay;
    /**
     * Side bits 1, 2, 4 and 8. Zero makes collisionFlags return 0 and turns off the widening in
     * incrementUpdate. Which bound a bit opens depends on the walker angle.
     */
    int collisionMask;
    int faceX;
    int spotDelayState;
    static int boundsCalls;
    /**
     * -32768 means unset. getHeight then returns 200, unless the definition supplies an
     * animationId.
     */
    int minHeight;
    static int definitionLookups;
    static float shakeScale;
    int faceY;
    boolean active;
    // The FrameCounter.frame in which MenuManager last gave this actor its options.
    int menuFrame;
    /**
     * Goal for walker. setTargetYaw stores it unwrapped, so it can be negative or above 16383, and
     * the turn goes the short way round. setFacingAngle stores it masked to 0..16383.
     */
    int targetYaw;
    boolean pendingUpdate;
    int animationTick;
    int startPos;
    int overheadColor;
    int overheadEffect;
    int interactIndex;
    int spotLoops;
    int healthRatio;
    static int drawCalls;
    /**
     * Counts consecutive stepMovement calls in which walker moved. A call with no movement sets it
     * back to 0.
     */
    int renderFlags;
    int healthMax;
    static int queueCalls;
    static int facingCalls;
    int chatTimer;
    String chatText;
    static int targetCalls;
    int previousHeight;
    static int transformCalls;
    int overheadIcon;
    int headIcon;
    byte directionByte;
    static GroupCache groupCache;
    int lastUpdate;
    static int collisionCalls;
    int displayLevel;
    /**
     * Tilt trackers. stepMovement eases them toward a lean while turning and back toward 0
     * otherwise, and applyTransform hands their positions to the model.
     */
    private CameraScroller rotationX;
    private CameraScroller rotationY;
    int[] pathX;
    byte[] pathDir;
    /**
     * Effect state built by buildModels from the models' effects and sprites. It is created only
     * when some model has either, and replaced once finished; finalize releases it.
     */
    Buffer2 modelCache;
    boolean dirty;
    int pathLength;
    int stepBacklog;
    SceneRenderer[] models;
    int queuedSteps;
    int buildStep;
    /**
     * When set, incrementUpdate widens the tile bounds to take in this box: originY and originX
     * can only drop, and spanX and offsetZ can only rise.
     */
    NodeResolver clipBox;
    int[] pathZ;
    // The movement animation (stand, walk, run or turn) and whether it is a random idle pick.
    int currentAnim = -1;
    boolean randomIdle;
    // Frame, next frame and tick of the movement animation; next frame of the primary sequence
    // (animation, with animationFrame, animationTick and animationLoops) and the step count when
    // it started.
    int sequenceFrame;
    int nextFrame;
    int frameTimer;
    int nextAnimationFrame = -1;
    int stepMark;
    int speed;
    // Forced movement: start and end tiles, their cycles and the direction faced.
    int forceStartX;
    int forceStartY;
    int forceEndX;
    int forceEndY;
    int forceStartTime;
    int forceEndTime;
    int forceDirection;
    int forceMoveStep;
    boolean fixedPosition;
    // Colour tint applied from tintStart to tintEnd.
    int tintHue;
    int tintSaturation;
    int tintLightness;
    int tintAmount;
    int tintStart;
    int tintEnd;
    int effectOffset;
    int effectSpeed;
    int effectDelay;
    boolean effectFlag;
    int effectEnd;
    String chatIcon;
    // The two spot animations (spotAnimation and modelLookupB): frame, next frame, tick, start
    // cycle and loop count, and the offsets and turns of both parts.
    int secondaryFrame;
    int nextSecondaryFrame;
    int secondaryTimer;
    int modelLookupB = -1;
    int tertiaryFrame;
    int nextTertiaryFrame;
    int tertiaryTimer;
    int tertiaryTick;
    int tertiaryCycles;
    int rotationA;
    int rotationB;
    int sizeExtra;
    int offsetB;
    int shadowMode;
    // The ids ModelData2.selectAnimation picks from: standing, random idle, walking and running.
    int baseAnimation;
    int alternateAnimation;
    int walkingAnimation;
    int runningAnimation;

    // Returns a mask of the sides (1, 2, 4, 8) along which the bounds may grow
    // without running into occupied tiles.
    final int collisionFlags(int arg) {
        int debugFlag = client.debugFlag;
        collisionCalls++;
        if (~collisionMask == -1) {
            return 0;
        }
        int angle = walker.getPosition(arg ^ 5);
        if (arg != 4) {
            finalize();
        }
        int growMaxX = 0;
        int growMaxY = 0;
        int growMinX = 0;
        int growMinY = 0;
        if (~angle < -5121 && angle < 11264) {
            if (~(collisionMask & 4) != -1) {
                growMinY = 1;
            }
            if ((2 & collisionMask) != 0) {
                growMinX = 1;
            }
            if ((collisionMask & 1) != 0) {
                growMaxX = 1;
            }
            if (~(8 & collisionMask) != -1) {
                growMaxY = 1;
            }
        }
        if (~angle < -9217 && angle < 15360) {
            if ((8 & collisionMask) != 0) {
                growMinX = 1;
            }
            if (~(collisionMask & 2) != -1) {
                growMinY = 1;
            }
            if (~(collisionMask & 1) != -1) {
                growMaxY = 1;
            }
            if (~(collisionMask & 4) != -1) {
                growMaxX = 1;
            }
        }
        if (~angle < -13313 || angle < 3072) {
            if ((collisionMask & 2) != 0) {
                growMaxX = 1;
            }
            if (~(collisionMask & 4) != -1) {
                growMaxY = 1;
            }
            if (~(8 & collisionMask) != -1) {
                growMinY = 1;
            }
            if (~(collisionMask & 1) != -1) {
                growMinX = 1;
            }
        }
        if (angle > 1024 && ~angle > -7169) {
            if (~(8 & collisionMask) != -1) {
                growMaxX = 1;
            }
            if ((collisionMask & 4) != 0) {
                growMinX = 1;
            }
            if ((collisionMask & 2) != 0) {
                growMaxY = 1;
            }
            if ((1 & collisionMask) != 0) {
                growMinY = 1;
            }
        }
        // With client.debugFlag zero, the max-X side stays open only if two things hold. First,
        // spanX must be short of the map width minus one. Second, no tile in column spanX + 1,
        // rows originY through offsetZ (stopping at sceneLength), may hold a slot or altSlot.
        // Leaving the block any other way closes the side.
        checkMaxX: {
            if (growMaxX != 0) {
                if (spanX < -1 + MapSize.width) {
                    int row = originY;
                    int checking;
                    if (debugFlag != 0) {
                        checking = 0;
                    } else {
                        checking = 1;
                    }
                    while (true) {
                        if (checking != 0) {
                            if (~row < ~offsetZ) {
                                break checkMaxX;
                            }
                            if (~row <= ~ObjectDefinition2.sceneLength) {
                                if (debugFlag != 0) {
                                    break;
                                }
                                break checkMaxX;
                            }
                            checking = 0;
                        } else {
                            // Negative rows are skipped rather than looked up, so bounds reaching
                            // past the map edge still scan their on-map part.
                            if (~row <= -1) {
                                ChainNode tile = SceneGraph.getTile(layerType, row, spanX - -1);
                                if (tile != null && (tile.slot != null || tile.altSlot != null)) {
                                    growMaxX = 0;
                                    if (debugFlag == 0) {
                                        break checkMaxX;
                                    }
                                }
                            }
                            row++;
                            checking = 1;
                        }
                    }
                }
                growMaxX = 0;
            }
        }
        // Min-X side: closed when originX is 0 or below, otherwise scanned like max-X along column
        // originX - 1.
        checkMinX: {
            if (growMinX != 0) {
                if (~originX >= -1) {
                    growMinX = 0;
                    if (debugFlag == 0) {
                        break checkMinX;
                    }
                }
                int row = originY;
                int checking;
                if (debugFlag != 0) {
                    checking = 0;
                } else {
                    checking = 1;
                }
                while (true) {
                    if (checking != 0) {
                        if (~row >= ~offsetZ && ~ObjectDefinition2.sceneLength < ~row) {
                            checking = 0;
                            continue;
                        }
                        break;
                    }
                    if (~row <= -1) {
                        ChainNode tile = SceneGraph.getTile(layerType, row, originX - 1);
                        if (tile != null && (tile.slot != null || tile.altSlot != null)) {
                            growMinX = 0;
                            if (debugFlag == 0) {
                                break;
                            }
                        }
                    }
                    row++;
                    checking = 1;
                }
            }
        }
        // Max-Y side: needs offsetZ below sceneLength - 1. It then scans columns originX through
        // spanX, stopping at the map width, in row offsetZ + 1.
        checkMaxY: {
            if (growMaxY != 0) {
                if (~offsetZ > ~(ObjectDefinition2.sceneLength - 1)) {
                    int column = originX;
                    int checking;
                    if (debugFlag != 0) {
                        checking = 0;
                    } else {
                        checking = 1;
                    }
                    while (true) {
                        if (checking != 0) {
                            if (spanX < column) {
                                break checkMaxY;
                            }
                            if (~column <= ~MapSize.width) {
                                if (debugFlag != 0) {
                                    break;
                                }
                                break checkMaxY;
                            }
                            checking = 0;
                        } else {
                            if (~column <= -1) {
                                ChainNode tile = SceneGraph.getTile(layerType, 1 + offsetZ, column);
                                if (tile != null && (tile.slot != null || tile.altSlot != null)) {
                                    growMaxY = 0;
                                    if (debugFlag == 0) {
                                        break checkMaxY;
                                    }
                                }
                            }
                            column++;
                            checking = 1;
                        }
                    }
                }
                growMaxY = 0;
            }
        }
        // Min-Y side: the same column scan, in row originY - 1.
        checkMinY: {
            if (growMinY != 0) {
                // An originY of zero or less clears this side before any scan.
                if (originY <= 0) {
                    growMinY = 0;
                    if (debugFlag == 0) {
                        break checkMinY;
                    }
                }
                int column = originX;
                int checking;
                if (debugFlag != 0) {
                    checking = 0;
                } else {
                    checking = 1;
                }
                while (true) {
                    if (checking != 0) {
                        if (column <= spanX && MapSize.width > column) {
                            checking = 0;
                            continue;
                        }
                        break;
                    }
                    if (column >= 0) {
                        ChainNode tile = SceneGraph.getTile(layerType, -1 + originY, column);
                        if (tile != null && (tile.slot != null || tile.altSlot != null)) {
                            growMinY = 0;
                            if (debugFlag == 0) {
                                break;
                            }
                        }
                    }
                    column++;
                    checking = 1;
                }
            }
        }
        // Bit meanings as incrementUpdate applies them: 1 raises spanX, 2 lowers originX, 4 raises
        // offsetZ, 8 lowers originY.
        int flags = 0;
        if (growMaxX != 0) {
            flags |= 1;
        }
        if (growMinX != 0) {
            flags |= 2;
        }
        if (growMaxY != 0) {
            flags |= 4;
        }
        if (growMinY != 0) {
            flags |= 8;
        }
        return flags;
    }

    /**
     * Overrides Object.finalize, so the garbage collector may also run it besides the direct call
     * in collisionFlags. It releases modelCache but keeps the reference.
     */
    protected final void finalize() {
        if (modelCache != null) {
            modelCache.release();
        }
        finalizeTotal++;
    }

    /**
     * Subclass hook. getDefinition uses its result as the definition id, and -1 selects the empty
     * default.
     */
    abstract int computeSpeed(int p0);

    /**
     * stepBacklog is always cleared, and pathLength only when arg is 4.
     */
    final void reset(byte arg) {
        stepBacklog = 0;
        resetCalls++;
        if (arg != 4) {
            return;
        }
        pathLength = 0;
    }

    /**
     * Moves the walker one step toward targetYaw and returns how far it moved. When the
     * definition's spriteSet is zero, turnSpeed serves as both rate arguments; otherwise gradeId
     * and spriteSet do. When updateScroll returns false, both tilts ease toward 0, or snap there
     * when their rate (sizeY or priority) is zero. While it returns true, rotationX leans toward
     * flagValue for a positive step and -flagValue otherwise, and rotationY leans toward
     * lightRadius.
     */
    final int stepMovement(int arg) {
        int debugFlag = client.debugFlag;
        targetCalls++;
        ObjectDefinition2 definition = getDefinition(5832);
        int startPosition = walker.position;
        boolean turning;
        if (~definition.spriteSet == -1) {
            turning = walker.updateScroll(turnSpeed, turnSpeed, targetYaw, -74);
            if (debugFlag != 0) {
                turning = walker.updateScroll(definition.gradeId, definition.spriteSet, targetYaw, -77);
            }
        } else {
            turning = walker.updateScroll(definition.gradeId, definition.spriteSet, targetYaw, -77);
        }
        int delta = walker.position - startPosition;
        int check = -103 % ((34 - arg) / 53);
        // A zero step snaps the walker onto targetYaw and restarts the renderFlags count.
        if (delta == 0) {
            renderFlags = 0;
            walker.setPosition((byte) -122, targetYaw);
            if (debugFlag != 0) {
                renderFlags++;
            }
        } else {
            renderFlags++;
        }
        if (!turning) {
            if (~definition.sizeY == -1) {
                rotationX.setPosition((byte) -106, 0);
                if (debugFlag != 0) {
                    rotationX.updateScroll(definition.modelBase, definition.sizeY, 0, -126);
                }
            } else {
                rotationX.updateScroll(definition.modelBase, definition.sizeY, 0, -126);
            }
            if (~definition.priority == -1) {
                rotationY.setPosition((byte) -107, 0);
                if (debugFlag == 0) {
                    return delta;
                }
            }
            rotationY.updateScroll(definition.heightOffset, definition.priority, 0, -91);
            if (debugFlag == 0) {
                return delta;
            }
        }
        if (definition.sizeY != 0) {
            if (~delta < -1) {
                rotationX.updateScroll(definition.modelBase, definition.sizeY, definition.flagValue, -91);
                if (debugFlag != 0) {
                    rotationX.updateScroll(definition.modelBase, definition.sizeY, -definition.flagValue, -81);
                }
            } else {
                rotationX.updateScroll(definition.modelBase, definition.sizeY, -definition.flagValue, -81);
            }
        }
        if (~definition.priority != -1) {
            rotationY.updateScroll(definition.heightOffset, definition.priority, definition.lightRadius, -119);
        }
        return delta;
    }

    /**
     * Sets targetYaw to the equivalent of angle nearest the current walker position, so the
     * planned turn never exceeds half a circle. With check 0 the lookup argument is 5832, and the
     * call does nothing when spriteSet and turnSpeed are both zero.
     */
    final void setTargetYaw(int check, int angle) {
        yawCalls++;
        if (getDefinition(check ^ 0x16c8).spriteSet == check && turnSpeed == 0) {
            return;
        }
        walker.wrapPosition(-5821);
        // The masked difference lies in 0..16383, and a value above 8192 is taken as a backward
        // turn. Example: position 1000 and angle 15000 give delta 14000. targetYaw becomes 1000 +
        // 14000 - 16384 = -1384, a turn of 2384 backwards instead of 14000 forwards.
        int delta = 0x3fff & angle - walker.position;
        if (delta <= 8192) {
            targetYaw = walker.position - -delta;
            return;
        }
        targetYaw = delta - 16384 + walker.position;
    }

    /**
     * Writes x and y into the first of the four slots whose delay is not greater than the new one,
     * overwriting it and marking it delay + 70. If every slot holds a larger delay, the step is
     * dropped. Example: delays 80, 100, 0, 0 with delay 50 skip slots 0 and 1 and write slot 2
     * with 120. resetYaw sets targetYaw to 7 first.
     */
    final void queueStep(int x, int y, boolean resetYaw, int delay) {
        int debugFlag = client.debugFlag;
        queueCalls++;
        if (resetYaw) {
            targetYaw = 7;
        }
        int index = 0;
        int checking;
        if (debugFlag != 0) {
            checking = 0;
        } else {
            checking = 1;
        }
        while (true) {
            if (checking != 0) {
                if (~index <= -5) {
                    return;
                }
                checking = 0;
                continue;
            }
            if (~delay <= ~queuedDelay[index]) {
                queuedX[index] = x;
                queuedY[index] = y;
                queuedDelay[index] = 70 + delay;
                return;
            }
            index++;
            checking = 1;
        }
    }

    /**
     * Starts sequence on one of two spot-animation channels. secondary selects spotAnimation and
     * the secondary fields; otherwise modelLookupB and the tertiary fields are used. timing packs
     * a start delay in its low 16 bits and an offset in its high 16 bits. For example, 0x00050003
     * starts three cycles from now with offset 5.
     */
    final void setDestination(boolean check, boolean secondary, int sequence, int param, int timing) {
        if (check) {
            setTargetYaw(97, -34);
        }
        routeCalls++;
        int current = !secondary ? modelLookupB : spotAnimation;
        // While another sequence plays, the new one replaces it only if its effect layer is at
        // least the running one's. The layers are compared only when both modelIds differ from -1.
        if (sequence != -1 && current != -1) {
            if (current != sequence) {
                ModelBuilder next = DefinitionLoaders.modelBuilders.get(sequence, (byte) 112);
                ModelBuilder running = DefinitionLoaders.modelBuilders.get(current, (byte) 124);
                if (next.modelId != -1 && ~running.modelId != 0) {
                    TileDefinition nextEffect = ClientGlobals.musicPlayer.getSequence(next.modelId, (byte) -108);
                    if (ClientGlobals.musicPlayer.getSequence(running.modelId, (byte) -96).layer > nextEffect.layer) {
                        return;
                    }
                }
            } else {
                // Restarting the same sequence depends on its effect mode, and only when hasAlpha
                // is set and modelId is not -1. Mode 0 ignores the call, mode 2 only rewinds the
                // channel's loop count, and any other case restarts the sequence.
                ModelBuilder def = DefinitionLoaders.modelBuilders.get(sequence, (byte) 126);
                if (def.hasAlpha && ~def.modelId != 0) {
                    int mode = ClientGlobals.musicPlayer.getSequence(def.modelId, (byte) -96).sizeX;
                    if (~mode == -1) {
                        return;
                    }
                    if (~mode == -3) {
                        if (secondary) {
                            spotLoops = 0;
                            return;
                        }
                        tertiaryCycles = 0;
                        return;
                    }
                }
            }
        }
        // The high word uses an arithmetic shift, so a negative timing gives a negative offset.
        int cycle = GameClock.cycle;
        if (!secondary) {
            tertiaryFrame = 0;
            offsetB = timing >> 16;
            modelLookupB = sequence;
            nextTertiaryFrame = 1;
            tertiaryTick = (timing & 0xffff) + cycle;
            tertiaryTimer = 0;
            rotationB = param;
            // A start in the future sets the frame to -1: the animation has not begun.
            if (tertiaryTick > cycle) {
                tertiaryFrame = -1;
            }
            // A start in the current cycle queues the effect's sprite at once when the effect has
            // subtiles. The queue gets the entity's fine position and layer, plus whether this
            // entity is MipmapGenerator.lastTexture.
            if (modelLookupB != -1 && ~tertiaryTick == ~cycle) {
                int effectId = DefinitionLoaders.modelBuilders.get(modelLookupB, (byte) 101).modelId;
                if (~effectId != 0) {
                    TileDefinition effect = ClientGlobals.musicPlayer.getSequence(effectId, (byte) 83);
                    if (effect != null && effect.subtiles != null) {
                        SpriteQueue.queueSprite(0, frameIndex, (byte) 1, this == MipmapGenerator.lastTexture, colorValue, effect, layerType);
                        return;
                    }
                }
            }
        } else {
            secondaryFrame = 0;
            spotAnimation = sequence;
            spotStart = cycle + (timing & 0xffff);
            nextSecondaryFrame = 1;
            rotationA = param;
            sizeExtra = timing >> 16;
            secondaryTimer = 0;
            // ~spotStart < ~cycle means spotStart > cycle, the same not-yet-started test as the
            // other channel.
            if (~spotStart < ~cycle) {
                secondaryFrame = -1;
            }
            if (~spotAnimation != 0 && ~cycle == ~spotStart) {
                int effectId = DefinitionLoaders.modelBuilders.get(spotAnimation, (byte) -79).modelId;
                if (~effectId != 0) {
                    TileDefinition effect = ClientGlobals.musicPlayer.getSequence(effectId, (byte) -86);
                    if (effect != null && effect.subtiles != null) {
                        SpriteQueue.queueSprite(0, frameIndex, (byte) 1, MipmapGenerator.lastTexture == this, colorValue, effect, layerType);
                    }
                }
            }
        }
    }

    /**
     * Recomputes tile bounds originX..spanX and originY..offsetZ from the fine position
     * (frameIndex, colorValue) and scale, with each >> 9 dividing by 512. At scale 1 the radius is
     * 240, so frameIndex 1280 gives 1040 >> 9 = 2 and 1520 >> 9 = 2, a single tile. At scale 2 the
     * radius is 496, so frameIndex 1536 spans tiles 2 to 3. Results are narrowed to short.
     */
    final void incrementUpdate(byte arg) {
        int check = -73 % ((arg - -7) / 55);
        boundsCalls++;
        int radius = 240 + (scale - 1 << 8);
        offsetZ = (short) (radius + colorValue >> 9);
        originX = (short) (-radius + frameIndex >> 9);
        spanX = (short) (radius + frameIndex >> 9);
        originY = (short) (colorValue + -radius >> 9);
        // collisionFlags scans around these fresh bounds, so they must be computed before it runs.
        if (collisionMask != 0) {
            int flags = collisionFlags(4);
            if ((1 & flags) != 0) {
                spanX++;
            }
            if ((4 & flags) != 0) {
                offsetZ++;
            }
            if ((8 & flags) != 0) {
                originY--;
            }
            if ((2 & flags) != 0) {
                originX--;
            }
        }
        if (clipBox != null) {
            if (clipBox.angleA < originY) {
                originY = (short) clipBox.angleA;
            }
            if (clipBox.chunkIndex > spanX) {
                spanX = (short) clipBox.chunkIndex;
            }
            // ~a < ~b is a > b, so offsetZ rises to clipBox.offsetA when that is larger.
            if (~clipBox.offsetA < ~offsetZ) {
                offsetZ = (short) clipBox.offsetA;
            }
            if (clipBox.tileY < originX) {
                originX = (short) clipBox.tileY;
            }
        }
    }

    abstract int computeHeight(boolean p0);

    abstract void validateTarget(byte moveType, int x, byte check, int z);

    // The footprint size in tiles: the scale, which ActorEntity widens for a transform definition.
    int getSize(int arg) {
        return getScale(arg);
    }

    /**
     * Applies the rotationX and rotationY tilts to target, each masked to 0..16383. This happens
     * only for arg 2, and only when either tilt is nonzero. The two tilt calls sit between
     * rotateView calls with minus and plus half of target.getCycle().
     */
    final void applyTransform(SceneRenderer target, int arg) {
        if (arg != 2) {
            return;
        }
        transformCalls++;
        int rx = rotationX.position;
        int ry = rotationY.position;
        if (~rx != -1 || ry != 0) {
            int half = target.getCycle() / 2;
            target.rotateView(0, -half, 0);
            target.setAlpha(0x3fff & rx);
            target.setYaw(ry & 0x3fff);
            target.rotateView(0, half, 0);
        }
    }

    /**
     * Drops the static debugFlags and groupCache references. groupCache ends up null whatever arg
     * is.
     */
    public static void clearCaches(int arg) {
        debugFlags = null;
        if (arg < 53) {
            groupCache = null;
        }
        groupCache = null;
    }

    /**
     * Lights the models in slots 0, 1 and 3 with sharedLighting and merges their effects and
     * sprites into modelCache for the current cycle; slot 2 is never read. With rebuild true and
     * client.debugFlag zero, it only advances an existing modelCache to GameClock.cycle.
     * Separately, arg 8 passes the tile bounds from incrementUpdate to modelCache.setBounds.
     */
    final void buildModels(SceneRenderer[] models, boolean rebuild, Canvas4 sharedLighting, Canvas3 context, byte arg) {
        build: {
            if (rebuild) {
                if (modelCache == null) {
                    break build;
                }
                modelCache.advance((long) GameClock.cycle);
                if (client.debugFlag == 0) {
                    break build;
                }
            }
            SceneRenderer base = models[0];
            SceneRenderer second = models[1];
            SceneRenderer third = models[3];
            // Nothing is built without a base model; the other two models are optional.
            if (base != null) {
                base.applyLighting(sharedLighting);
                int emitterCount = 0;
                int emitterSources = 0;
                int modifierCount = 0;
                int modifierSources = 0;
                ColorTable[] baseEmitters = base.getEffects();
                PathNode[] baseModifiers = base.getSprites();
                if (baseEmitters != null) {
                    emitterSources++;
                    emitterCount += baseEmitters.length;
                }
                if (baseModifiers != null) {
                    modifierSources++;
                    modifierCount += baseModifiers.length;
                }
                ColorTable[] secondEmitters = null;
                PathNode[] secondModifiers = null;
                if (second != null) {
                    second.applyLighting(sharedLighting);
                    secondEmitters = second.getEffects();
                    secondModifiers = second.getSprites();
                }
                if (secondEmitters != null) {
                    emitterCount += secondEmitters.length;
                    emitterSources++;
                }
                if (secondModifiers != null) {
                    modifierSources++;
                    modifierCount += secondModifiers.length;
                }
                ColorTable[] thirdEmitters = null;
                PathNode[] thirdModifiers = null;
                if (third != null) {
                    third.applyLighting(sharedLighting);
                    thirdEmitters = third.getEffects();
                    thirdModifiers = third.getSprites();
                }
                if (thirdEmitters != null) {
                    emitterCount += thirdEmitters.length;
                    emitterSources++;
                }
                if (thirdModifiers != null) {
                    modifierCount += thirdModifiers.length;
                    modifierSources++;
                }
                // A cache is made only when at least one model has effects or sprites, and is
                // replaced once finished.
                if ((modelCache == null || modelCache.finished) && (emitterSources > 0 || modifierSources > 0)) {
                    modelCache = Buffer2.create(GameClock.cycle, true);
                }
                if (modelCache != null) {
                    ColorTable[] emitters;
                    // ~emitterSources == -2 means exactly one source, whose array is used as is
                    // without copying. Otherwise a new array holds base, second and third in that
                    // order. Example: 3 base emitters and 2 third emitters give a 5-element array,
                    // with the third's at indices 3 and 4. With no sources the array is empty.
                    if (~emitterSources == -2) {
                        if (secondEmitters == null) {
                            if (thirdEmitters != null) {
                                emitters = thirdEmitters;
                            } else {
                                emitters = baseEmitters;
                            }
                        } else {
                            emitters = secondEmitters;
                        }
                    } else {
                        emitters = new ColorTable[emitterCount];
                        int offset = 0;
                        if (baseEmitters != null) {
                            ArrayUtil.copy(baseEmitters, 0, emitters, offset, baseEmitters.length);
                            offset += baseEmitters.length;
                        }
                        if (secondEmitters != null) {
                            ArrayUtil.copy(secondEmitters, 0, emitters, offset, secondEmitters.length);
                            offset += secondEmitters.length;
                        }
                        if (thirdEmitters != null) {
                            ArrayUtil.copy(thirdEmitters, 0, emitters, offset, thirdEmitters.length);
                        }
                    }
                    PathNode[] modifiers;
                    if (modifierSources == 1) {
                        if (secondModifiers == null) {
                            if (thirdModifiers != null) {
                                modifiers = thirdModifiers;
                            } else {
                                modifiers = baseModifiers;
                            }
                        } else {
                            modifiers = secondModifiers;
                        }
                    } else {
                        modifiers = new PathNode[modifierCount];
                        int offset = 0;
                        if (baseModifiers != null) {
                            ArrayUtil.copy(baseModifiers, 0, modifiers, offset, baseModifiers.length);
                            offset += baseModifiers.length;
                        }
                        if (secondModifiers != null) {
                            ArrayUtil.copy(secondModifiers, 0, modifiers, offset, secondModifiers.length);
                            offset += secondModifiers.length;
                        }
                        if (thirdModifiers != null) {
                            ArrayUtil.copy(thirdModifiers, 0, modifiers, offset, thirdModifiers.length);
                        }
                    }
                    modelCache.update(context, GameClock.cycle, emitters, modifiers, false);
                }
                dirty = true;
            }
        }
        // Runs whether or not anything was built above.
        if (arg != 8) {
            return;
        }
        stepCalls++;
        if (modelCache != null) {
            modelCache.setBounds(layerType, originY, offsetZ, originX, spanX);
        }
    }

    /** The NPC update's name for setScale: the size in tiles. */
    final void setSize(byte arg, int value) {
        setScale(arg, value);
    }

    /**
     * scale is stored for every arg; only an arg below -36 counts the call.
     */
    final void setScale(byte arg, int value) {
        scale = value;
        if (arg >= -36) {
            return;
        }
        scaleSetCalls++;
    }

    /**
     * Samples four corners of a width by height rectangle through
     * InputController.resolveTileTarget, passing the midpoint tile of the current bounds. The
     * rectangle is rotated by angle about the fine position with 14-bit fixed-point sine and
     * cosine. From the corner values it derives curveX (front to back) and startPos (side to side)
     * as angles and clamps each. angle indexes the trig tables directly, so it must lie within
     * their range.
     */
    final void computeFootprint(int width, int angle, int limitStart, int limitCurve, boolean keepCycle, int height) {
        int debugFlag = client.debugFlag;
        footprintCalls++;
        int cx = originY + offsetZ >> 1;
        int cy = originX + spanX >> 1;
        int sinA = TrigTables.sinTable[angle];
        if (!keepCycle) {
            overheadCycle = -6;
        }
        int cosA = TrigTables.cosTable[angle];
        int x0 = -width / 2;
        int z0 = -height / 2;
        int frontLeft = InputController.resolveTileTarget(frameIndex - -(cosA * z0 + -(x0 * sinA) >> 14), layerType, -31023, cx, cy,
                (sinA * z0 - -(cosA * x0) >> 14) + colorValue);
        int x1 = width / 2;
        int z1 = -height / 2;
        int frontRight = InputController.resolveTileTarget((z1 * cosA - x1 * sinA >> 14) + frameIndex, layerType, -31023, cx, cy,
                (z1 * sinA + cosA * x1 >> 14) + colorValue);
        int x2 = -width / 2;
        int z2 = height / 2;
        int backLeft = InputController.resolveTileTarget(frameIndex - -(-(sinA * x2) + cosA * z2 >> 14), layerType, -31023, cx, cy,
                (z2 * sinA - -(x2 * cosA) >> 14) + colorValue);
        int x3 = width / 2;
        int z3 = height / 2;
        int backRight = InputController.resolveTileTarget((cosA * z3 - x3 * sinA >> 14) + frameIndex, layerType, -31023, cx, cy,
                colorValue - -(z3 * sinA - -(cosA * x3) >> 14));
        // Each of these picks the smaller of its two corner values, however its comparison is
        // written.
        int frontLow = frontLeft >= frontRight ? frontRight : frontLeft;
        int backLow = ~backLeft <= ~backRight ? backRight : backLeft;
        int rightLow = ~frontRight > ~backRight ? frontRight : backRight;
        int leftLow = frontLeft >= backLeft ? backLeft : frontLeft;
        // 2607.59 is 16384 / 2π, which converts atan2's radians to the 16384-unit circle. A
        // front-to-back difference equal to height gives π/4, that is 2048. The mask wraps
        // negative results, so -2048 becomes 14336.
        curveX = 0x3fff & (int) (2607.5945876176133 * Math.atan2(frontLow + -backLow, height));
        startPos = (int) (Math.atan2(leftLow + -rightLow, width) * 2607.5945876176133) & 0x3fff;
        // A limit of 0 leaves the angle unclamped. Otherwise angles above 8192, read as negative,
        // are held at or above 16384 - limit, and the rest at or below limit. Example with
        // limitCurve 1024: 2048 becomes 1024, and 14000 becomes 15360.
        clampCurve: {
            if (curveX != 0 && limitCurve != 0) {
                int lower = -limitCurve + 16384;
                if (~curveX < -8193) {
                    if (~lower >= ~curveX) {
                        break clampCurve;
                    }
                    curveX = lower;
                    if (debugFlag == 0) {
                        break clampCurve;
                    }
                }
                if (curveX > limitCurve) {
                    curveX = limitCurve;
                }
            }
        }
        loadCount = frontLeft - -backRight;
        // The same clamp, applied to startPos with limitStart.
        clampStart: {
            if (startPos != 0 && ~limitStart != -1) {
                int lower = -limitStart + 16384;
                if (~startPos < -8193) {
                    if (startPos >= lower) {
                        break clampStart;
                    }
                    startPos = lower;
                    if (debugFlag == 0) {
                        break clampStart;
                    }
                }
                if (startPos > limitStart) {
                    startPos = limitStart;
                }
            }
        }
        // ~a > ~b holds when a < b, so loadCount keeps the lower diagonal sum before halving. With
        // frontLeft 100, frontRight 140, backLeft 120 and backRight 100, the sums are 200 and 260,
        // giving 100 - brightness.
        if (~(backLeft + frontRight) > ~loadCount) {
            loadCount = frontRight + backLeft;
        }
        loadCount = -brightness + (loadCount >> 1);
    }

    /**
     * Turns at once rather than easing: targetYaw and walker both take angle masked to 0..16383.
     * Unless force is set, it does nothing when the definition's spriteSet and turnSpeed are both
     * zero.
     */
    final void setFacingAngle(int angle, int check, boolean force) {
        if (check != 0) {
            buildModels(null, false, null, null, (byte) -109);
        }
        facingCalls++;
        ObjectDefinition2 definition = getDefinition(5832);
        if (!force && ~definition.spriteSet == -1 && turnSpeed == 0) {
            return;
        }
        targetYaw = 0x3fff & angle;
        walker.setPosition((byte) -103, targetYaw);
    }

    /**
     * Returns the stored scale, which getSize passes through.
     */
    int getScale(int arg) {
        if (arg != -25747) {
            animation = -105;
        }
        scaleGetCalls++;
        return scale;
    }

    /**
     * Starts with animation ids at -1, scale 1, turnSpeed 256, minHeight at its -32768 unset
     * value, and new walker and tilt trackers. The queue arrays have four slots, matching
     * queueStep, and the path arrays have ten.
     */
    public MobileEntity() {
        super(0, 0, 0, 0, 0, 0, 0, 0, false, (byte) 0);
        stepCount = 0;
        typeId = 0;
        animationLoops = 0;
        moveSpeed = 0;
        walkFrame = 0;
        baseHeight = -1000;
        worldX = 100;
        queuedMove = 0;
        queuedStep = 0;
        lastSpeed = -1;
        stateByte = 0;
        queuedX = new int[4];
        routeIndex = -1;
        queuedDelay = new int[4];
        worldY = 0;
        spotTick = 0;
        hasQueued = false;
        spotFrame = -1;
        animationFrame = -1;
        turnSpeed = 256;
        faceTarget = -1;
        queuedY = new int[4];
        animation = -1;
        minHeight = -32768;
        collisionMask = 0;
        active = true;
        spotLoops = 0;
        spotAnimation = -1;
        animationTick = 0;
        pendingUpdate = false;
        spotDelayState = 0;
        idleTicks = 0;
        previousHeight = -1000;
        overheadColor = 0;
        interactIndex = -1;
        idleAnimation = -1;
        renderFlags = 0;
        followIndex = -1;
        headIcon = -1;
        scale = 1;
        overheadIcon = 0;
        chatText = null;
        displayLevel = 0;
        animationDelayState = 0;
        walker = new CameraScroller();
        rotationX = new CameraScroller();
        rotationY = new CameraScroller();
        pathLength = 0;
        pathX = new int[10];
        stepBacklog = 0;
        pathDir = new byte[10];
        buildStep = 0;
        pathZ = new int[10];
        queuedSteps = 0;
        models = new SceneRenderer[4];
        dirty = false;
    }

    /**
     * Looks up the definition whose id the subclass returns from computeSpeed(1). An id of -1
     * returns DefinitionDefaults.emptyObject without a lookup. stepMovement, setFacingAngle and
     * getHeight pass 5832.
     */
    final ObjectDefinition2 getDefinition(int arg) {
        definitionLookups++;
        int id = computeSpeed(1);
        if (arg != 5832) {
            spotLoops = -69;
        }
        if (~id == 0) {
            return DefinitionDefaults.emptyObject;
        }
        return WidgetRenderer2.definitions.get(15624, id);
    }

    /**
     * Prefers the definition's animationId when it is not -1. Otherwise it returns 200 while
     * minHeight is unset, else -minHeight, so minHeight -150 gives 150.
     */
    int getHeight(int arg) {
        heightCalls++;
        int check = 96 / ((arg - -59) / 56);
        ObjectDefinition2 definition = getDefinition(5832);
        if (definition.animationId != -1) {
            return definition.animationId;
        }
        if (minHeight == -32768) {
            return 200;
        }
        return -minHeight;
    }
}
