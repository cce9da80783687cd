/**
 * Flies a projectile from a start point to a target over a set number of ticks, advances its
 * animation and draws its model; it also holds static client routines: two ring rasterisers and a
 * decoder for masked actor update blocks. setTarget derives a per-tick horizontal velocity and
 * either a constant vertical velocity (heading -1) or a vertical acceleration that bends the path
 * into an arc, and update then moves position, height, yaw, pitch and animation frame by
 * deltaTime. bindNode and resolveNode build the current frame's model through getFrame, place and
 * orient a transform from the position, yaw and pitch, and pass it to attach, which keeps an
 * effect handle in soundHandle. The started flag ties setTarget to update: setTarget moves the
 * start point and sets the launch vertical velocity only until the first update has run.
 * incrementUpdate turns the position into the tile coordinates that attach uses for the handle's
 * bounds.
 */
final class Projectile2 extends AnimationFrame {
    /**
     * The clipped form of TerrainTileBuilder.drawCircle (ClassHelper.drawClipped): a disc of radius
     * around (centerX, centerY) in ringColor with a hole of radius minus thickness in fillColor,
     * each row cut to the raster clip.
     */
    static final void drawRaster(int fillColor, int centerY, byte check, int radius, int centerX, int thickness, int ringColor) {
        // If thickness is at least radius the inner radius is 0, so no row has a hole and the
        // whole disc is drawn in ringColor.
        int inner = radius - thickness < 0 ? 0 : radius - thickness;
        for (int dy = -radius; dy <= radius; dy++) {
            int row = centerY + dy;
            // Rows outside the half-open range [clipTop, clipBottom) are skipped before
            // RasterState.rows is indexed.
            if (row < RasterState.clipTop || row >= RasterState.clipBottom) {
                continue;
            }
            // Half-width of the outer circle on this row, truncated; for example radius 5 and dy 3
            // give sqrt(16) = 4, so x runs from centerX - 4 up to centerX + 3.
            int outerHalf = (int) Math.sqrt((double) (radius * radius - dy * dy));
            // -1 marks a row outside the inner circle: no x can satisfy both bounds of the test
            // below, so the whole span gets ringColor.
            int innerHalf = dy * dy < inner * inner ? (int) Math.sqrt((double) (inner * inner - dy * dy)) : -1;
            int[] pixels = RasterState.rows[row];
            for (int x = centerX - outerHalf; x < centerX + outerHalf; x++) {
                if (x >= RasterState.clipLeft && x < RasterState.clipRight) {
                    // Each pixel is also checked against the horizontal clip, so spans that cross
                    // clipLeft or clipRight are cut rather than skipped.
                    pixels[x] = x >= centerX - innerHalf && x < centerX + innerHalf ? fillColor : ringColor;
                }
            }
        }
    }

    /** Whether this session's preferences have gone to the server. */
    static boolean settingsSent;
    /**
     * Added to 1 minus travelTicks in setTarget to give the number of ticks left to reach the
     * target.
     */
    int delay;
    int baseId;
    static int checkCount2;
    /**
     * Time carried inside the current animation frame; update adds deltaTime and subtracts each
     * frame's length as it moves on.
     */
    private int elapsed = 0;
    /**
     * Animation sequence for the model, or null when the model builder reports modelId -1; when
     * null, update does not touch the frame fields.
     */
    private TileDefinition path;
    private int id;
    /**
     * Index of the frame after frameIndex2, or -1 when no frame follows; passed with the other
     * frame fields to the model builder.
     */
    private int nextIndex = -1;
    /**
     * World position on the ground plane; update moves it by velX and velY times deltaTime, and
     * incrementUpdate divides it by 512 for tile coordinates.
     */
    private double posX;
    /**
     * The cast gives -32768; it stays there until bindNode or resolveNode records the renderer's
     * count.
     */
    private int lastResult = (short) 32768;
    private int speed;
    private double posY;
    /**
     * Current height, either integrated from verticalVelocity and accel or taken from the terrain
     * less offsetY.
     */
    private double height;
    /**
     * False until the first update; while false, setTarget moves the start point toward the target
     * and sets the launch vertical velocity.
     */
    private boolean started = false;
    int startDelay;
    /**
     * Yaw and pitch are kept in 0..16383 by the 0x3fff mask in update and copied into the render
     * transform.
     */
    private int yaw;
    private int pitch;
    static int getFrameCount;
    static int lookupCount;
    /**
     * The heightBias from the constructor; subtracted from terrain height wherever the height
     * follows the ground.
     */
    private int offsetY;
    static int arraycopy_count;
    /**
     * -1 selects a straight line in height; any other value is turned into the launch angle
     * through Math.tan in setTarget.
     */
    private int heading;
    /**
     * When true, height always follows the terrain under the projectile instead of the vertical
     * motion.
     */
    private boolean fixedPath;
    int modelId;
    private double velX;
    private double velY;
    static int decodeCount2;
    static int syncCount;
    /**
     * Horizontal speed per tick, used both to derive the launch vertical velocity and as the run
     * of the pitch angle.
     */
    private double totalSpeed;
    /**
     * Current frame in path; its entry in path.tileKinds is the time the frame lasts.
     */
    private int frameIndex2 = 0;
    /**
     * Vertical acceleration per tick squared, solved in setTarget so the arc ends at the target
     * height.
     */
    private double accel;
    static ResourceCache5 sharedCache;
    static String currentName = null;
    static int renderCount;
    static int finalizeCount;
    static int tickCount;
    static int updateCount;
    static int attachCount;
    static int copyRegionCount;
    static int spriteLookupCount;
    static int setTargetCount;
    static int isActiveCount;
    static int computeFrameCount;
    static int drawInterfaceCount;

    final int computeFrame(int mode) {
        computeFrameCount++;
        if (mode != 3891)
            this.id = -45;
        // Returns the count recorded by the latest bindNode or resolveNode, or -32768 if neither
        // has run.
        return this.lastResult;
    }

    final void tick(int mode) {
        tickCount++;
        if (mode < 67)
            bindNode((byte) 106, null);
        // Gives up the effect handle so it can be released before the object is dropped.
        if (this.soundHandle != null)
            this.soundHandle.release();
    }

    final AnimationState lookupSprite(byte mode, Canvas3 canvas) {
        if (mode < 121)
            tick(-108);
        spriteLookupCount++;
        return null;
    }

    private final SceneRenderer getFrame(int mask, boolean keepVelocity, Canvas3 canvas) {
        getFrameCount++;
        // The builder is looked up by id; buildTransformed receives elapsed, nextIndex and
        // frameIndex2, the animation state update keeps.
        ModelBuilder builder = DefinitionLoaders.modelBuilders.get(this.id, (byte) 113);
        if (!keepVelocity)
            velX = 1.0658550782293377;
        return builder.buildTransformed(this.elapsed, this.nextIndex, this.frameIndex2, mask, canvas, ClientGlobals.musicPlayer, 0);
    }

    private Buffer2 soundHandle;

    static boolean enabled = true;

    static final void drawInterface(int offsetY, int interfaceId, int mouseY, int x1, int y2, int y1, int x2,
            byte salt, int offsetX, int mouseX) {
        drawInterfaceCount++;
        if (!FrameTransform.isVisible(interfaceId, 0))
            return;
        // With no order entry for the interface, the component list in ModelBuilder.modelData is
        // drawn; otherwise the ordered list is drawn instead.
        if (ComponentOrder.orders[interfaceId] == null) {
            client.drawInterface(ModelBuilder.modelData[interfaceId], -1, x1, y1, x2, y2, offsetX, offsetY,
                    mouseX, mouseY);
            if (client.flowControl != 0)
                client.drawInterface(ComponentOrder.orders[interfaceId], -1, x1, y1, x2, y2, offsetX, offsetY,
                        mouseX, mouseY);
        } else
            client.drawInterface(ComponentOrder.orders[interfaceId], -1, x1, y1, x2, y2, offsetX, offsetY,
                    mouseX, mouseY);
        int check = 48 % ((salt - -6) / 55);
    }

    final void applyState(int mode) {
        arraycopy_count++;
        if (mode < 118)
            this.nextIndex = 58;
        throw new IllegalStateException();
    }

    final boolean tryMove(int x, int z, int mode, Canvas3 canvas) {
        checkCount2++;
        if (mode < 117)
            return false;
        return false;
    }

    final boolean isVisible(int mode) {
        if (mode != 0)
            return true;
        isActiveCount++;
        return false;
    }

    final void copyRegion(AbstractScene scene, int plane, Canvas3 target, int startX, int startY, int endY,
            boolean clip) {
        copyRegionCount++;
        if (startY != -8763)
            return;
        throw new IllegalStateException();
    }

    final void setTarget(int targetX, int targetHeight, int travelTicks, int variant, int targetZ) {
        int duration = 89 % ((variant - 8) / 51);
        // Before the first update the start point is moved speed units along the line to the
        // target; from (0, 0) toward (300, 400) with speed 50, the distance is 500 and the new
        // point is (30, 40). The inherited frameIndex and colorValue serve as the start point.
        if (!this.started) {
            double dz = targetZ - this.colorValue;
            double dx = -this.frameIndex + targetX;
            double sqrt = Math.sqrt(dx * dx + dz * dz);
            this.posX = dx * this.speed / sqrt + this.frameIndex;
            this.posY = dz * this.speed / sqrt + this.colorValue;
            // Without fixedPath the starting height is the inherited brightness; with it, the
            // terrain height at the moved point less offsetY.
            if (!this.fixedPath) {
                this.height = this.brightness;
                if (client.flowControl != 0)
                    this.height = CacheIndex.getTileHeight((int) this.posY, -1, this.layerType, (int) this.posX)
                            + -this.offsetY;
            } else
                this.height = CacheIndex.getTileHeight((int) this.posY, -1, this.layerType, (int) this.posX)
                        + -this.offsetY;
        }
        setTargetCount++;
        // Ticks left to arrive; for example delay 60 and travelTicks 30 give 31.
        final double duration2 = -travelTicks + 1 + this.delay;
        // Velocity chosen so that after duration2 ticks the position equals the target exactly.
        this.velX = (targetX - this.posX) / duration2;
        this.velY = (targetZ - this.posY) / duration2;
        this.totalSpeed = Math.sqrt(this.velY * this.velY + this.velX * this.velX);
        // ~heading == 0 holds only for heading -1: height then changes by a constant amount per
        // tick to reach targetHeight.
        if (~this.heading == 0)
            this.verticalVelocity = (-this.height + targetHeight) / duration2;
        else {
            // Only the first call sets the launch vertical velocity; later calls keep the current
            // one, so a retargeted arc goes on from its present slope.
            if (!this.started)
                this.verticalVelocity = -this.totalSpeed * Math.tan(this.heading * 0.02454369);
            // Solves height + v*t + a*t*t/2 = targetHeight for a; height 0, target 100, v 0 and t
            // 10 give a = 200 / 100 = 2.
            this.accel = (-(this.verticalVelocity * duration2) + (targetHeight - this.height)) * 2.0 / (duration2
                    * duration2);
        }
    }

    private final void attach(Canvas3 canvas, SceneRenderer renderer, int mode, Canvas4 target) {
        // The target is set before the effects and sprites are read, so the handle below works
        // with the renderer already bound to it.
        renderer.setRenderTarget(target);
        if (mode != 0)
            attach(null, null, 26, null);
        attachCount++;
        ColorTable[] effects = renderer.getEffects();
        PathNode[] sprites = renderer.getSprites();
        // A new handle is made when there is none or the old one has finished, and only if the
        // renderer has effects or sprites to show.
        if ((this.soundHandle == null || this.soundHandle.finished) && (effects != null || sprites != null))
            this.soundHandle = Buffer2.create(GameClock.cycle, true);
        if (this.soundHandle != null) {
            this.soundHandle.update(canvas, GameClock.cycle, effects, sprites, false);
            // The bounds use the tile coordinates that incrementUpdate writes into originX, spanX,
            // originY and offsetZ.
            this.soundHandle.setBounds(this.layerType, this.originY, this.offsetZ, this.originX, this.spanX);
        }
    }

    protected final void finalize() {
        // Releases the effect handle when the object is collected, in case tick was never called.
        if (this.soundHandle != null)
            this.soundHandle.release();
        finalizeCount++;
    }

    Projectile2(int id, int x, int y, int z, int heightBias, int baseIdParam, int delay, int heading, int speed,
            int startDelayParam, int modelIdParam, boolean fixedPathParam) {
        // The height passed up is the terrain height at the start point less heightBias.
        super(x, y, CacheIndex.getTileHeight(y, -1, x, z) - heightBias, z, y >> -1205182551, y >> 1336671209,
                z >> -990840631, z >> 1000578793, false, (byte) 0);
        this.started = false;
        this.lastResult = -32768;
        this.elapsed = 0;
        this.nextIndex = -1;
        this.started = false;
        this.baseId = baseIdParam;
        this.id = id;
        this.speed = speed;
        this.startDelay = startDelayParam;
        this.heading = heading;
        this.modelId = modelIdParam;
        this.delay = delay;
        this.fixedPath = fixedPathParam;
        this.offsetY = heightBias;
        // The model builder for id names the animation; mapId -1 (~mapId == 0) means no animation
        // and leaves path null.
        int mapId = DefinitionLoaders.modelBuilders.get(this.id, (byte) -100).modelId;
        if (~mapId == 0)
            this.path = null;
        else
            this.path = ClientGlobals.musicPlayer.getSequence(mapId, (byte) 96);
    }

    final void update(int mode, int deltaTime) {
        int vr = client.flowControl;
        // Horizontal motion is linear: each axis moves its per-tick velocity times deltaTime.
        this.posX += this.velX * deltaTime;
        this.posY += this.velY * deltaTime;
        // From here on setTarget keeps the current position and vertical velocity instead of
        // resetting them.
        this.started = true;
        updateCount++;
        move: {
            if (!this.fixedPath) {
                if (~this.heading == 0) {
                    this.height += this.verticalVelocity * deltaTime;
                    // When client.flowControl is 0 the straight-line case stops here; otherwise it
                    // also takes the accelerated step below.
                    if (vr == 0)
                        break move;
                }
                // Constant-acceleration step: with accel 2, verticalVelocity 0 and deltaTime 1,
                // height rises by 1 and the velocity becomes 2.
                this.height += this.accel * 0.5 * deltaTime * deltaTime + deltaTime * this.verticalVelocity;
                this.verticalVelocity += deltaTime * this.accel;
                // When client.flowControl is nonzero the computed height is replaced by the
                // terrain height less offsetY.
                if (vr != 0)
                    this.height = -this.offsetY
                            + CacheIndex.getTileHeight((int) this.posY, -1, this.layerType, (int) this.posX);
            } else
                this.height = -this.offsetY
                        + CacheIndex.getTileHeight((int) this.posY, -1, this.layerType, (int) this.posX);
        }
        // atan2 of the horizontal velocity gives the travel direction; adding 8192, half of the
        // 16384 range kept by the mask, turns it half a revolution before it is stored as yaw.
        this.yaw = 0x3fff & (8192 + (int) (2607.5945876176133 * Math.atan2(this.velY, this.velX)));
        // Pitch comes from vertical speed against horizontal speed, masked into the same 0..16383
        // range.
        this.pitch = 0x3fff & (int) (2607.5945876176133 * Math.atan2(this.verticalVelocity, this.totalSpeed));
        if (this.path != null) {
            this.elapsed += deltaTime;
            // When client.flowControl is nonzero the loop runs once even if the current frame has
            // not yet run out.
            boolean first = (vr != 0);
            // Each pass uses up one frame's length, so a large deltaTime can skip several frames
            // in one update.
            while (first || this.elapsed > this.path.tileKinds[this.frameIndex2]) {
                first = false;
                this.elapsed -= this.path.tileKinds[this.frameIndex2];
                this.frameIndex2++;
                // Past the last frame the index steps back by shadowMode to loop; with 10 frames
                // and shadowMode 4, index 10 becomes 6. Anything still out of range restarts at 0.
                if (this.path.tileSprites.length <= this.frameIndex2) {
                    this.frameIndex2 -= this.path.shadowMode;
                    if (this.frameIndex2 < 0 || this.frameIndex2 >= this.path.tileSprites.length)
                        this.frameIndex2 = 0;
                }
                // The following frame is one past the current one.
                this.nextIndex = this.frameIndex2 - -1;
                // ~a <= ~b means a >= b: a next index past the end is wrapped back by shadowMode
                // as well.
                if (~this.nextIndex <= ~this.path.tileSprites.length) {
                    this.nextIndex -= this.path.shadowMode;
                    // ~n > -1 means n < 0; a wrapped index still below 0 or at or past the length
                    // becomes -1.
                    if (~this.nextIndex > -1 || ~this.nextIndex <= ~this.path.tileSprites.length) {
                        this.nextIndex = -1;
                    }
                }
            }
        }
        if (mode != 256) {
            drawInterface(31, 12, -95, -30, 119, 31, 38, (byte) 62, -25, -11);
        }
    }

    final void bindNode(byte mode, Canvas3 canvas) {
        decodeCount2++;
        // Builds the model for the current animation frame through getFrame with mask 0.
        SceneRenderer model = getFrame(0, true, canvas);
        if (model == null)
            return;
        if (mode < 91)
            return;
        // The transform takes the yaw and pitch from update and the truncated position and height.
        Canvas4 target = canvas.createTransform();
        target.setPitch(this.pitch);
        target.setYaw(this.yaw);
        target.setPosition((int) this.posY, (int) this.height, (int) this.posX);
        // Stores the renderer's count so computeFrame can return it later.
        this.lastResult = model.getCount();
        attach(canvas, model, 0, target);
    }

    private double verticalVelocity;

    final MatchTable resolveNode(Canvas3 canvas, byte mode) {
        lookupCount++;
        if (mode > -47)
            lookupSprite((byte) -69, null);
        // Same steps as bindNode, but the model is built with mask 2048 and drawn here as well.
        SceneRenderer renderer = getFrame(2048, true, canvas);
        if (renderer == null)
            return null;
        Canvas4 target = canvas.createTransform();
        target.setPitch(this.pitch);
        target.setYaw(this.yaw);
        target.setPosition((int) this.posY, (int) this.height, (int) this.posX);
        attach(canvas, renderer, 0, target);
        // Without an effect handle the model is set on the target directly; with one, it is drawn
        // through the handle's source.
        if (this.soundHandle == null) {
            renderer.setModel(target, null, 0);
            if (client.flowControl != 0) {
                canvas.drawModel(renderer, this.soundHandle.getSource(), target, null, 0);
            }
        } else
            canvas.drawModel(renderer, this.soundHandle.getSource(), target, null, 0);
        // Records the renderer's count for computeFrame.
        this.lastResult = renderer.getCount();
        return null;
    }

    static final void readActorUpdate(ActorEntity entity, int index, int mask, int salt, PacketBuffer buffer) {
        final int vr = client.flowControl;
        // Each mask bit selects one block, and the blocks are read in a fixed order that must
        // match the layout of the buffer.
        decodeCount++;
        // ~(mask & bit) != -1 is true only when the bit is set; the same form is used for several
        // blocks below.
        if (~(mask & 0x200) != -1)
            entity.flagged = ~buffer.readUByteNegated(salt - 30249) == -2;
        byte size = -1;
        if (~(mask & 0x4000) != -1) {
            // A count, then that many entries of a key, a value and a third number, collected into
            // three arrays and applied together.
            int len = buffer.readUByteNegated(-27);
            int[] ka = new int[len];
            int[] va = new int[len];
            int[] ca = new int[len];
            boolean first = vr != 0;
            for (int n = 0; first || ~n > ~len; n++) {
                first = false;
                int key = buffer.readUShortShifted(0);
                // ~key == -65536 means key == 65535, which is stored as -1; the same mapping is
                // used for the other 16-bit ids below.
                if (~key == -65536)
                    key = -1;
                ka[n] = key;
                va[n] = buffer.readUByteShifted((byte) -31);
                ca[n] = buffer.readUShort((byte) -115);
            }
            TriangleRaster.updateSlots(entity, ka, va, ca, -105);
        }
        if ((mask & 0x10000) != 0) {
            int color = buffer.readUShortLEShifted(salt - 30414);
            int duration = buffer.readUByteShifted((byte) -31);
            int now = GameClock.cycle;
            entity.queueStep(color, duration, false, now);
        }
        if (~(mask & 0x20000) != -1) {
            entity.tintHue = buffer.readByteNegated(false);
            entity.tintSaturation = buffer.readByteNegated(false);
            entity.tintLightness = buffer.readByteC((byte) -55);
            entity.tintAmount = (byte) buffer.readUByte((byte) -64);
            // Subtracting a negative adds: tintStart and tintEnd are offsets read from the buffer
            // added to the current cycle.
            entity.tintStart = GameClock.cycle - -buffer.readUShortLE(false);
            entity.tintEnd = GameClock.cycle + buffer.readUShortShifted(0);
        }
        if (~(mask & 0x80) != -1) {
            int id = buffer.readUShortLE(false);
            if (~id == -65536)
                id = -1;
            int amount = buffer.readUByteShifted((byte) -31);
            ActorState.updateTarget(entity, amount, id, 0);
        }
        // Forced movement coordinates arrive as offsets and are made absolute by adding either the
        // base position or the first path point.
        forced: {
            if ((mask & 0x8000) != 0) {
                entity.forceStartX = buffer.readByteShifted(11923);
                entity.forceStartY = buffer.readByteC((byte) -55);
                entity.forceEndX = buffer.readByteShifted(11923);
                entity.forceEndY = buffer.readByteShifted(salt ^ 0x5836);
                entity.forceStartTime = buffer.readUShortAdded((byte) 96) - -GameClock.cycle;
                entity.forceEndTime = buffer.readUShortShifted(0) - -GameClock.cycle;
                entity.forceDirection = buffer.readUByte((byte) -80);
                entity.forceMoveStep = 0;
                // With fixedPosition the base offsets are used and pathLength becomes 0; when
                // client.flowControl is 0 the block ends here.
                if (entity.fixedPosition) {
                    entity.forceStartX += entity.baseX;
                    entity.forceStartY += entity.baseY;
                    entity.forceEndY += entity.baseY;
                    entity.forceEndX += entity.baseX;
                    entity.pathLength = 0;
                    if (vr == 0) {
                        break forced;
                    }
                }
                // Otherwise the offsets are taken from the first path point and the path is cut to
                // that one step.
                entity.pathLength = 1;
                entity.forceStartX += entity.pathX[0];
                entity.forceEndY += entity.pathZ[0];
                entity.forceStartY += entity.pathZ[0];
                entity.forceEndX += entity.pathX[0];
            }
        }
        if (salt != 30373)
            currentName = null;
        if ((mask & 0x1000) != 0) {
            int spell = buffer.readUShortLE(false);
            int delay = buffer.readUByteAdded(-118);
            if (~spell == -65536)
                spell = -1;
            int dir2 = buffer.readUByte((byte) -93);
            entity.setDestination(false, true, spell, dir2, delay);
        }
        // Stored per index so the final block can use it when no size byte came in this update.
        if ((mask & 0x10) != 0)
            ChatPlayerFlags.moveTypes[index] = (byte) buffer.readByteC((byte) -55);
        if (~(mask & 0x400) != -1) {
            entity.chatText = buffer.readString(false);
            // A leading '~' is stripped before the text is added; otherwise the text is added
            // unchanged only when this entity is MipmapGenerator.lastTexture.
            if (entity.chatText.charAt(0) == '~') {
                entity.chatText = entity.chatText.substring(1);
                ObjectDefinition2.addEntry(entity.getDisplayName(-1, false), 2, entity.buildLabel(true, true),
                        entity.chatText, 0, -68, entity.chatIcon);
            } else if (MipmapGenerator.lastTexture == entity) {
                ObjectDefinition2.addEntry(entity.getDisplayName(-1, false), 2, entity.buildLabel(true, true),
                        entity.chatText, 0, -54, entity.chatIcon);
                if (vr != 0) {
                    entity.chatText = entity.chatText.substring(1);
                    ObjectDefinition2.addEntry(entity.getDisplayName(-1, false), 2, entity.buildLabel(true, true),
                            entity.chatText, 0, -68, entity.chatIcon);
                }
            }
            // Every chat update resets the effect and colour to 0 and sets chatTimer to 150.
            entity.overheadEffect = 0;
            entity.chatTimer = 150;
            entity.overheadColor = 0;
        }
        if ((2 & mask) != 0) {
            int spell = buffer.readUShortLE(false);
            if (~spell == -65536)
                spell = -1;
            entity.interactIndex = spell;
        }
        if ((mask & 0x20) != 0) {
            int length = buffer.readUByteShifted((byte) -31);
            // The payload is copied into a new array of its own length, kept per index in
            // ModelDecoder.entries, and decoded by the entity.
            byte[] data = new byte[length];
            ByteStream stream = new ByteStream(data);
            buffer.readBytes(salt ^ 0xffff8925, data, length, 0);
            ModelDecoder.entries[index] = stream;
            entity.decodeUpdate(52, stream);
        }
        if ((mask & 0x100) != 0) {
            int sbc = buffer.readUShort((byte) -113);
            entity.effectOffset = buffer.readUByteShifted((byte) -31);
            entity.effectSpeed = buffer.readUByteShifted((byte) -31);
            // The 16-bit value packs a 15-bit delay and a flag in its top bit; 0x8005 gives delay
            // 5 and flag true.
            entity.effectDelay = sbc & 0x7fff;
            entity.effectFlag = (sbc & 0x8000) != 0;
            // effectEnd is the current cycle plus the delay plus the offset read just above.
            entity.effectEnd = entity.effectOffset + (entity.effectDelay + GameClock.cycle);
        }
        // size stays -1 unless this block is present; the final block checks it.
        if ((0x2000 & mask) != 0)
            size = (byte) buffer.readByteC((byte) -55);
        if ((mask & 0x40) != 0) {
            int duration = buffer.readUShortLEShifted(salt - 30281);
            int lvl = buffer.readUByte((byte) -81);
            entity.queueStep(duration, lvl, false, GameClock.cycle);
            // hitTimer is set to 300 past the current cycle.
            entity.hitTimer = GameClock.cycle - -300;
            entity.healthRatio = buffer.readUByte((byte) -79);
        }
        if (~(mask & 4) != -1) {
            entity.faceTarget = buffer.readUShortShifted(0);
            // ~pathLength == -1 means pathLength is 0: with no path the facing target is turned to
            // at once and cleared to -1.
            if (~entity.pathLength == -1) {
                entity.setTargetYaw(0, entity.faceTarget);
                entity.faceTarget = -1;
            }
        }
        if ((8 & mask) != 0) {
            int id = buffer.readUShortAdded((byte) 96);
            int speed = buffer.readUByteInverted(salt - 30351);
            if (~id == -65536)
                id = -1;
            int amount = buffer.readUByteShifted((byte) -31);
            entity.setDestination(false, false, id, amount, speed);
        }
        // A size of 127 places the entity straight at its base position; -1 falls back to the
        // value kept in moveTypes for this index.
        if (entity.fixedPosition) {
            if (size == 127)
                entity.setPosition((byte) -102, entity.baseX, entity.baseY);
            else {
                if (~size == 0 || vr != 0)
                    size = ChatPlayerFlags.moveTypes[index];
                entity.validateTarget(size, entity.baseX, (byte) -19, entity.baseY);
            }
        }
    }

    static int decodeCount;

    public static void release(byte mode) {
        currentName = null;
        sharedCache = null;
        if (mode != 12)
            release((byte) -13);
    }

    // Fills a ring: the outer band in outerColour, the inner disc in innerColour, clipped row by row.
    static final void fillCircle(int innerColour, int centerY, byte salt, int radius, int centerX, int thickness,
            int outerColour) {
        // When client.flowControl is nonzero the loop below runs its first pass even if y is not
        // less than x.
        final int vr = client.flowControl;
        renderCount++;
        ModelData2.ensureSharedBuffer(radius, -16236);
        int sp = 2 / ((salt - -60) / 47);
        // Midpoint circle state for the outer and inner circles: y rises from 0, x and innerX
        // fall, and the error terms grow by the odd numbers 1, 3, 5, so they follow y squared.
        int y = 0;
        int innerRadius = -thickness + radius;
        if (innerRadius < 0)
            innerRadius = 0;
        int x = radius;
        int error = -radius;
        int innerX = innerRadius;
        int innerError = -innerRadius;
        int outerStep = -1;
        int innerStep = -1;
        boolean first = false;
        // ~a >= ~b means a <= b: the centre row is drawn only when clipTop <= centerY <=
        // clipBottom, as an outer span, an inner span and an outer span.
        if (~RasterState.clipTop >= ~centerY && ~centerY >= ~RasterState.clipBottom) {
            int[] row = RasterState.rows[centerY];
            int left = ByteSprite.clamp(-radius + centerX, RasterState.clipLeft, RasterState.clipRight, 16);
            int right = ByteSprite.clamp(centerX + radius, RasterState.clipLeft, RasterState.clipRight, 16);
            int innerLeft = ByteSprite.clamp(centerX - innerRadius, RasterState.clipLeft, RasterState.clipRight, 16);
            int innerRight = ByteSprite.clamp(centerX - -innerRadius, RasterState.clipLeft, RasterState.clipRight,
                    16);
            AbstractPacketCodec.fillArray(innerLeft, left, false, outerColour, row);
            AbstractPacketCodec.fillArray(innerRight, innerLeft, false, innerColour, row);
            AbstractPacketCodec.fillArray(right, innerRight, false, outerColour, row);
            first = vr != 0;
        }
        // Each pass covers one step of an octant, filling rows centerY plus and minus y and, when
        // x drops, rows centerY plus and minus x, mirrored about the centre.
        while (first || y < x) {
            first = false;
            outerStep += 2;
            innerStep += 2;
            error += outerStep;
            innerError += innerStep;
            // When the inner circle's error turns non-negative and innerX is at least 1, innerX
            // drops and the current y is stored for it, so later rows can look up the inner
            // half-width.
            if (~innerError <= -1 && ~innerX <= -2) {
                innerX--;
                innerError -= innerX << 2083222369;
                ResourceLoader2.cachedSlots[innerX] = y;
            }
            y++;
            edge: {
                // x stepped inward, so rows centerY plus and minus x are filled with half-width y,
                // the other octant's span.
                if (error >= 0) {
                    x--;
                    error -= x << -1694662815;
                    int top = -x + centerY;
                    int bottom = x + centerY;
                    // ~top >= ~clipBottom means top <= clipBottom.
                    if (RasterState.clipTop <= bottom && ~top >= ~RasterState.clipBottom) {
                        // Rows inside the inner circle get a hole whose half-width is the y stored
                        // when the inner circle reached x.
                        if (x < innerRadius) {
                            int span = ResourceLoader2.cachedSlots[x];
                            int right = ByteSprite.clamp(y + centerX, RasterState.clipLeft, RasterState.clipRight,
                                    16);
                            int left = ByteSprite.clamp(centerX - y, RasterState.clipLeft, RasterState.clipRight,
                                    16);
                            int innerRight = ByteSprite.clamp(centerX + span, RasterState.clipLeft,
                                    RasterState.clipRight, 16);
                            int innerLeft = ByteSprite.clamp(centerX + -span, RasterState.clipLeft,
                                    RasterState.clipRight, 16);
                            if (RasterState.clipBottom >= bottom) {
                                int[] row = RasterState.rows[bottom];
                                AbstractPacketCodec.fillArray(innerLeft, left, false, outerColour, row);
                                AbstractPacketCodec.fillArray(innerRight, innerLeft, false, innerColour, row);
                                AbstractPacketCodec.fillArray(right, innerRight, false, outerColour, row);
                            }
                            if (RasterState.clipTop > top)
                                break edge;
                            int[] row = RasterState.rows[top];
                            AbstractPacketCodec.fillArray(innerLeft, left, false, outerColour, row);
                            AbstractPacketCodec.fillArray(innerRight, innerLeft, false, innerColour, row);
                            AbstractPacketCodec.fillArray(right, innerRight, false, outerColour, row);
                            if (vr == 0)
                                break edge;
                        }
                        int right = ByteSprite.clamp(y + centerX, RasterState.clipLeft, RasterState.clipRight, 16);
                        int left = ByteSprite.clamp(-y + centerX, RasterState.clipLeft, RasterState.clipRight, 16);
                        if (RasterState.clipBottom >= bottom)
                            AbstractPacketCodec.fillArray(right, left, false, outerColour,
                                    RasterState.rows[bottom]);
                        if (top >= RasterState.clipTop)
                            AbstractPacketCodec.fillArray(right, left, false, outerColour,
                                    RasterState.rows[top]);
                    }
                }
            }
            int top = -y + centerY;
            int bottom = y + centerY;
            if (RasterState.clipTop <= bottom && RasterState.clipBottom >= top) {
                int right = x + centerX;
                int left = centerX - x;
                if (RasterState.clipLeft <= right && left <= RasterState.clipRight) {
                    int clippedRight = ByteSprite.clamp(right, RasterState.clipLeft, RasterState.clipRight, 16);
                    int clippedLeft = ByteSprite.clamp(left, RasterState.clipLeft, RasterState.clipRight, 16);
                    // ~y <= ~innerRadius means y >= innerRadius: the row misses the inner circle
                    // and is one solid outer span.
                    if (~y <= ~innerRadius) {
                        if (bottom <= RasterState.clipBottom)
                            AbstractPacketCodec.fillArray(clippedRight, clippedLeft, false, outerColour,
                                    RasterState.rows[bottom]);
                        if (top < RasterState.clipTop)
                            continue;
                        AbstractPacketCodec.fillArray(clippedRight, clippedLeft, false, outerColour,
                                RasterState.rows[top]);
                        if (vr == 0)
                            continue;
                    }
                    // The inner half-width is innerX while it is still at least y, otherwise the
                    // value stored for y.
                    int span = innerX < y ? ResourceLoader2.cachedSlots[y] : innerX;
                    int innerRight = ByteSprite.clamp(centerX - -span, RasterState.clipLeft, RasterState.clipRight,
                            16);
                    int innerLeft = ByteSprite.clamp(-span + centerX, RasterState.clipLeft, RasterState.clipRight,
                            16);
                    if (RasterState.clipBottom >= bottom) {
                        int[] row = RasterState.rows[bottom];
                        AbstractPacketCodec.fillArray(innerLeft, clippedLeft, false, outerColour, row);
                        AbstractPacketCodec.fillArray(innerRight, innerLeft, false, innerColour, row);
                        AbstractPacketCodec.fillArray(clippedRight, innerRight, false, outerColour, row);
                    }
                    // ~clipTop >= ~top means clipTop <= top.
                    if (~RasterState.clipTop >= ~top) {
                        int[] row = RasterState.rows[top];
                        AbstractPacketCodec.fillArray(innerLeft, clippedLeft, false, outerColour, row);
                        AbstractPacketCodec.fillArray(innerRight, innerLeft, false, innerColour, row);
                        AbstractPacketCodec.fillArray(clippedRight, innerRight, false, outerColour, row);
                    }
                }
            }
        }
    }

    final void incrementUpdate(byte mode) {
        syncCount++;
        // Truncating division by 512 gives tile coordinates; posY 1300.5 gives 2, stored in both
        // originY and offsetZ.
        this.originY = this.offsetZ = (short) (int) (this.posY / 512.0);
        this.originX = this.spanX = (short) (int) (this.posX / 512.0);
        int check = -127 / ((mode - -7) / 55);
    }
}
