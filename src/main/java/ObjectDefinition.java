/**
 * Holds one decoded interface-style definition and turns its fields into cached graphics objects.
 * decode fills it from a ByteStream in one fixed order, and the low seven bits of its type byte
 * pick which type-specific block of fields follows. buildLitModel, buildAnimatedModel,
 * buildWorldEntity, buildModel and getLocEntity each read fields that decode set, and first look
 * in a shared static cache under a key built from those fields. They clear LoadState.enabled on
 * entry and set it to true only where a sprite, archive entry or model load came back null. Int
 * and string params share one NodeCache keyed by int, and setters can change them after decoding.
 * The static loadSpawns is separate: it reads NPC entries from the shared bit stream in
 * StaticCaches.modelCache.
 */
final class ObjectDefinition {

    boolean solid;
    int mapSceneId;
    static int loadCount;
    /**
     * Model type that buildWorldEntity switches on: 0 gives no model, while 1, 2, 3, 4, 6 and 7
     * each use a different builder. The constructor sets 1, and decode type 6 sets 1 again.
     */
    int modelCount;
    /**
     * Model id for buildWorldEntity. decode stores -1 for 65535, which makes type 1 return null,
     * and type 7 splits the value into two 16-bit ids.
     */
    int mapIconId;
    Object[] animationFrames;
    /**
     * Type byte read by decode with its 128 bit removed. Each of the values 0, 3, 4, 5, 6 and 9
     * reads its own extra block of fields.
     */
    int flags;
    int previewIndex;
    // Where the input pass (FrameRenderer.update) last found the component on screen, for its drag area.
    int screenX;
    int screenY;
    String name;
    String description;
    /**
     * Int params (StateHolder) and string params (StringEntry) under int keys. Stays null until
     * decode or a setter stores the first entry, and the getters return their fallback while it is
     * null.
     */
    NodeCache params;
    int clipFlags;
    /**
     * With -1 getLocEntity returns null; otherwise the low 16 bits of this value form the lowest
     * part of that method's cache key.
     */
    int animationId = -1;
    int decorOffset;
    Object[] wallModels;
    int seqIndex;
    static int decodeCount;
    int rotationValue;
    int sceneCategory;
    int mapCategory;
    int varpIndex;
    boolean shadowed;
    Object[] groundModels;
    Object[] baseModels;
    static int buildCount;
    int modelOffset;
    int varbitIndex = -1;
    /**
     * Twelve-bit values decoded per slot, with 4095 stored as -1. Filled together with faceTypes
     * and tintValues, all three eleven entries long and indexed alike.
     */
    int[] modelTypes;
    int sizeX;
    /**
     * Per-row length of the first opaque run, written by buildModel and indexed like rotationSrc.
     */
    int[] modelMasks;
    Object[] models;
    int sizeY;
    int offsetX;
    Object[] texturesA;
    static int lookupCount;
    Object[] texturesB;
    int maxDistance;
    int minimapFunction;
    int interactType;
    int[] vertexOffsets;
    int ambientValue;
    Object[] texturesC;
    static int renderCount;
    Object[] extraObjects;
    Object[] colorModels;
    int blockType;
    static int decodeTicks;
    static int paramCount;
    ObjectDefinition parentDef;
    /** The component below this one that ArchiveLoader.updateFocus goes down to from InterfaceRoot.root. */
    ObjectDefinition child;
    int contourFlag;
    int offsetZ;
    int contrast;
    int lightingValue;
    boolean castsShadow;
    ObjectDefinition[] childDefs;
    boolean occluding;
    Object[] extraModels;
    int wallWidth;
    int wallHeight;
    int clipType;
    int weightClass;
    int clipMask;
    static int applyCount;
    int heightClass;
    int recolorMask;
    int soundFlags;
    Object[] overlayModels;
    int pitchOffset;
    int exactAnchor;
    String modelName;
    int ambientBase;
    int[] recolorSrc;
    boolean interactable;
    int brightness;
    static int lookupSeq;
    /** Camera drift per tick while its arrow key is held (GlVertexBuffer). */
    static int driftStep;
    /** The scene-loading stage that GlVertexBuffer checks; 2 and 3 act. */
    static int stage;
    byte wallType;
    byte floorType;
    boolean animated;
    /**
     * Effect state that prepareScene replaces when it is null or finished and the scene has
     * effects or sprites.
     */
    Buffer2 modelCacheEntry;
    Object[] texturesD;
    byte[] tintValues;
    int extraTint;
    boolean mirrored;
    /**
     * Per-row first opaque column plus offsetX, written by buildModel. Rows in the top or bottom
     * padding stay 0.
     */
    int[] rotationSrc;
    boolean hasWall;
    int textureId;
    Object[] auxModels;
    int auxOffset;
    int wallTexture;
    /**
     * Key for buildModel's clip shape in ShapeCache.shapes. decode also adds its bits above the
     * low 16 to mapFunction. Defaults to -1.
     */
    int modelKey;
    Object[] portalModels;
    int viewRange;
    /**
     * Indexed slots decoded as -1 except for the ones the stream names. setArrayValue grows the
     * array on demand.
     */
    int[] modelSlots;
    int slotCount;
    int anchorOffset;
    boolean ambientFlag;
    int topTexture;
    Object[] sideModels;
    int spawnLevel;
    Object[] roofModels;
    int bottomTexture;
    String title;
    int[] vertexIndex;
    int sizeZ;
    int nameHash;
    Object[] doorModels;
    int groupId;
    Object[] decorModels;
    int ambientTint;
    int[] faceIndex;
    int depthValue;
    static int totalDecodes;
    Object[] lodModels;
    byte roofType;
    int sceneDepth;
    /**
     * Six-int scratch array; clearLookup sets it to null.
     */
    static int[] scratchBuffer = new int[6];
    /**
     * Id read by decode, with 65535 stored as -1. A present value also carries the high 16 bits of
     * modelKey.
     */
    int mapFunction;
    /**
     * Built by decode from the 24-bit settings and the optional sprite id. Before decode it holds
     * LoginFlags.empty.
     */
    SpriteLoader2 model3d;
    Object[] extraModels2;
    String menuAction;
    byte wallShape;
    byte[] faceTypes;
    boolean lowPriority;
    int fadeValue;
    static int lastId = -1;
    static int paramTotal;
    int animFlags;
    Object[] opModels;
    /**
     * Set by decode when any decoded slot has a nonzero face type; never cleared here.
     */
    boolean hasAnimation;
    int orientation;
    int lightLevel;
    int seqIndex2;
    int minimapSize;
    int tagCount;
    static int fetchCount;
    static int overrideCount;
    int secondTexture;
    Object[] altModels;
    static int itemCount;
    static int resolveCount;
    int ruleIndex;
    static int allocCount;
    /**
     * Set by decodeObjectArray each time it finishes a non-empty array.
     */
    boolean complete;
    Object[] tailModels;
    int[] vertexSrc;
    static int actionCount;
    Object[] stretchModels;
    static int buildSeq;
    /**
     * Option strings. decode sizes the array to the low nibble of its packed byte, and
     * setActionText grows it on demand.
     */
    String[] actions;
    int modelId = -1;
    int[] faceSrc;
    int priority;
    Object[] clipModels;
    Object[] shadowModels;
    boolean hasLight;
    boolean fixedRotation;
    /**
     * Sprite group for buildAnimatedModel; -1, the default and the stored value for 65535, means
     * none.
     */
    int cacheKey = -1;
    int offset;
    int scaleUnit;
    static int finishCount;
    boolean hidden;
    Object[] cornerModels;
    /** Script run when the component's interface closes (ProducingGraphicsBuffer.processEntities mode 1). */
    Object[] unloadListener;
    Object[] edgeModels;
    boolean lit;
    int textureTint;
    int heightOffset;
    int animationKey;
    Object[] cornerTextures;
    Object[] edgeTextures;
    int defaultValue;

    /**
     * Drops childDefs when flag is above -3, then unlinks the params node stored under key. With
     * no params or no node for that key, only the counter changes.
     */
    final void clearLinks(int key, byte flag) {
        allocCount++;
        if (flag > -3) {
            this.childDefs = null;
        }
        if (this.params != null) {
            CacheNode2 node = this.params.findByKey(72, key);
            if (node != null) {
                node.unlink(30604);
            }
        }
    }

    /**
     * Returns the int that decode or setIntParam stored under key, or fallback when params is null
     * or has no node for that key.
     */
    final int getIntParam(byte check, int key, int fallback) {
        decodeCount++;
        if (params == null) {
            return fallback;
        }
        if (check != -48) {
            return -115;
        }
        // The cast expects an int entry under this key; string entries are read through
        // getStringParam.
        StateHolder state = (StateHolder) params.findByKey(57, key);
        if (state == null) {
            return fallback;
        }
        return state.pageIndex;
    }

    /**
     * Releases the decoded listener, model and int arrays by setting them to null, and counts the
     * call in loadCount. Scalars, params, actions and modelSlots keep their values.
     */
    final void clearArrays(boolean keepActions) {
        this.altModels = null;
        this.vertexOffsets = null;
        this.faceIndex = null;
        this.texturesA = null;
        this.auxModels = null;
        this.extraModels2 = null;
        this.doorModels = null;
        this.stretchModels = null;
        this.texturesC = null;
        this.recolorSrc = null;
        this.faceSrc = null;
        this.edgeTextures = null;
        this.edgeModels = null;
        this.overlayModels = null;
        this.portalModels = null;
        this.extraObjects = null;
        this.groundModels = null;
        this.roofModels = null;
        this.sideModels = null;
        this.vertexSrc = null;
        this.shadowModels = null;
        if (!keepActions) {
            this.getLocEntity(null, (byte) -36, null);
        }
        this.wallModels = null;
        this.clipModels = null;
        this.baseModels = null;
        this.cornerTextures = null;
        this.extraModels = null;
        this.colorModels = null;
        this.models = null;
        this.decorModels = null;
        this.texturesB = null;
        this.texturesD = null;
        this.lodModels = null;
        this.cornerModels = null;
        this.animationFrames = null;
        this.tailModels = null;
        this.opModels = null;
        loadCount++;
    }

    /**
     * Reads NPC entries until the reported bit count drops below 15 or the 15-bit index 32767 ends
     * the list. Each entry updates the Npc linked under that index in SoundState.bufferPool, or
     * creates one.
     */
    static final void loadSpawns(boolean members, byte flag) {
        int clientFlag = client.flowFlag;
        totalDecodes++;
        while (StaticCaches.modelCache.bitsAvailable(8, NetworkSizes.baseHeight) >= 15) {
            int objectId = StaticCaches.modelCache.readBits(0, 15);
            if (objectId == 32767) {
                break;
            }
            int isNew = 0;
            ActorLink link = (ActorLink) SoundState.bufferPool.get(117, objectId);
            // An unknown index gets a fresh Npc wrapped in an ActorLink, stored in the pool and
            // appended to FrameTransform.newNpcs. isNew makes it take the decoded facing further
            // down.
            if (link == null) {
                Npc newNpc = new Npc();
                newNpc.index = objectId;
                link = new ActorLink(newNpc);
                SoundState.bufferPool.put(objectId, 103, link);
                isNew = 1;
                FrameTransform.newNpcs[SpawnCounters.newNpcCount++] = link;
            }
            Npc npc = link.npc;
            // Every entry, new or not, is listed in NpcList.inView and stamped with the current
            // GameClock cycle.
            NpcList.inView[NpcList.count++] = objectId;
            npc.lastUpdateCycle = GameClock.cycle;
            // When the current definition has an area sound, the NPC is unlinked before the 14-bit
            // definition id read next replaces it. It goes to LocationSpawn.spawn at the end only
            // if the new definition has one as well.
            if (npc.definition != null && npc.definition.hasAreaSound((byte) -128)) {
                MovementUtil2.unlinkNode(-99, npc);
            }
            npc.setDefinition(SpotRefs.spotTypes.getDefinition((byte) 119, StaticCaches.modelCache.readBits(0, 14)), -30929);
            // This bit reaches moveTo as a boolean that is true when the bit is 1.
            int plane = StaticCaches.modelCache.readBits(0, 1);
            int offsetX2;
            int offsetY2;
            int sizeType;
            int orient;
            // small signed offsets use 5 bits, otherwise 8 bits
            while (true) {
                // With members false, 5 bits are read and values above 15 lose 32, so 20 becomes
                // -12. With members true, 8 bits are read and values above 127 lose 256, so 200
                // becomes -56.
                if (!members) {
                    offsetX2 = StaticCaches.modelCache.readBits(0, 5);
                    if (~offsetX2 >= -16) break;
                    offsetX2 += -32;
                    if (clientFlag == 0) break;
                }
                offsetX2 = StaticCaches.modelCache.readBits(0, 8);
                if (~offsetX2 < -128) {
                    offsetX2 += -256;
                }
                break;
            }
            while (true) {
                if (!members) {
                    offsetY2 = StaticCaches.modelCache.readBits(0, 5);
                    if (~offsetY2 >= -16) break;
                    offsetY2 += -32;
                    if (clientFlag == 0) break;
                }
                offsetY2 = StaticCaches.modelCache.readBits(0, 8);
                if (offsetY2 > 127) {
                    offsetY2 += -256;
                }
                break;
            }
            // A set bit queues the index in NpcList.indices, counted by WorldState.npcUpdateCount.
            if (StaticCaches.modelCache.readBits(0, 1) == 1) {
                NpcList.indices[WorldState.npcUpdateCount++] = objectId;
            }
            sizeType = StaticCaches.modelCache.readBits(0, 2);
            // The shift count reduces mod 32 to 11, and the mask then keeps only bits 11 to 13.
            // For example, 0 gives 4 << 11 = 8192, and 7 gives 22528 masked to 6144.
            orient = (StaticCaches.modelCache.readBits(0, 3) + 4 << 1679442091) & 0x3c8f;
            npc.setSize((byte) -65, npc.definition.modelSelector);
            // The shift count reduces to 3, so turnSpeed is brightness times 8; brightness 4 gives
            // 32.
            npc.turnSpeed = npc.definition.brightness << -1847879037;
            if (isNew != 0) {
                npc.setFacingAngle(orient, 0, true);
            }
            // Offsets are relative to the first path tile of MipmapGenerator.lastTexture, so an x
            // offset of -12 from pathX[0] 3200 gives 3188. The size comes from setSize above.
            npc.moveTo(sizeType, MipmapGenerator.lastTexture.pathX[0] + offsetX2, MipmapGenerator.lastTexture.pathZ[0] - -offsetY2, (byte) 107, ~plane == -2, npc.getSize(-25747));
            if (!npc.definition.hasAreaSound((byte) -127)) {
                continue;
            }
            LocationSpawn.spawn(null, npc.layerType, npc, npc.pathZ[0], null, 0, true, npc.pathX[0]);
            if (clientFlag != 0) {
                break;
            }
        }
        // Ends bit access after the loop, whichever way the loop exits.
        StaticCaches.modelCache.endBitAccess(-110);
        if (flag > -43) {
            ObjectDefinition.clearLookup(-46);
        }
    }

    /**
     * Reads every field in one fixed order. Each read depends on the ones before it, so removing,
     * adding or reordering a read shifts all later fields.
     */
    final void decode(ByteStream stream, byte flag) {
        int clientFlag = client.flowFlag;
        decodeTicks++;
        // A first byte of 255 becomes mask -1. A negative mask skips hasWall from flags1,
        // varpIndex, bottomTexture, the params block and wallModels, and type 0 then reads hasWall
        // as its own byte instead.
        int mask = stream.readUnsignedByte((byte) -64);
        if (~mask == -256) {
            mask = -1;
        }
        this.flags = stream.readUnsignedByte((byte) -74);
        // Bit 128 of the type byte announces a name string; the low seven bits are the type.
        if ((this.flags & 128) != 0) {
            this.flags = this.flags & 127;
            this.name = stream.readString(false);
        }
        this.sceneDepth = stream.readUnsignedShort((byte) -127);
        this.groupId = stream.readShort(2);
        this.mapSceneId = stream.readShort(2);
        this.modelOffset = stream.readUnsignedShort((byte) -119);
        this.offset = stream.readUnsignedShort((byte) -128);
        this.floorType = stream.readByte(false);
        this.roofType = stream.readByte(false);
        this.wallType = stream.readByte(false);
        this.wallShape = stream.readByte(false);
        this.mapFunction = stream.readUnsignedShort((byte) -127);
        // 0xFFFF marks an absent value
        if (~this.mapFunction == -65536) {
            this.mapFunction = -1;
            if (clientFlag != 0) {
                this.mapFunction += ~0xffff & this.modelKey;
            }
        } else {
            // Adds the bits of modelKey above the low 16. For example, modelKey 0x50003 (327683)
            // and a read value of 7 give 327687.
            this.mapFunction += ~0xffff & this.modelKey;
        }
        int flags1 = stream.readUnsignedByte((byte) -116);
        // Bit 2 of flags1 gives hasWall (only when mask is not negative), and bit 1 gives
        // castsShadow.
        if (~mask <= -1) {
            this.hasWall = (flags1 & 2) != 0;
        }
        this.castsShadow = ~(flags1 & 1) != -1;
        if (this.flags == 0) {
            this.extraTint = stream.readUnsignedShort((byte) -113);
            this.ambientTint = stream.readUnsignedShort((byte) -116);
            if (~mask > -1) {
                this.hasWall = stream.readUnsignedByte((byte) -74) == 1;
            }
        }
        // Type 5 reads the fields that buildLitModel uses for both its sprite and its cache key.
        // Each ~x == -2 test below means x == 1.
        if (-6 == ~this.flags) {
            this.modelId = stream.readInt(-114);
            this.clipType = stream.readUnsignedShort((byte) -120);
            int flags2 = stream.readUnsignedByte((byte) -128);
            this.shadowed = ~(flags2 & 2) != -1;
            this.lit = (flags2 & 1) != 0;
            this.spawnLevel = stream.readUnsignedByte((byte) -83);
            this.textureId = stream.readUnsignedByte((byte) -124);
            this.recolorMask = stream.readInt(-111);
            this.lowPriority = ~stream.readUnsignedByte((byte) -113) == -2;
            this.mirrored = stream.readUnsignedByte((byte) -83) == 1;
            this.animationKey = stream.readInt(-75);
        }
        // Type 6 fixes modelCount at 1, so buildWorldEntity loads mapIconId as a plain model id.
        // The 65535 checks store -1.
        if (this.flags == 6) {
            this.modelCount = 1;
            this.mapIconId = stream.readUnsignedShort((byte) -124);
            if (this.mapIconId == 65535) {
                this.mapIconId = -1;
            }
            this.offsetX = stream.readShort(2);
            this.textureTint = stream.readShort(2);
            this.depthValue = stream.readUnsignedShort((byte) -121);
            this.sizeY = stream.readUnsignedShort((byte) -119);
            this.heightOffset = stream.readUnsignedShort((byte) -116);
            this.viewRange = stream.readUnsignedShort((byte) -121);
            this.wallTexture = stream.readUnsignedShort((byte) -124);
            if (~this.wallTexture == -65536) {
                this.wallTexture = -1;
            }
            this.interactable = ~stream.readUnsignedByte((byte) -114) == -2;
            this.fadeValue = stream.readShort(2);
            this.maxDistance = stream.readShort(2);
            this.hidden = stream.readUnsignedByte((byte) -100) == 1;
            // sizeZ and lightingValue are present only when floorType and roofType, read above,
            // are nonzero.
            if (~this.floorType != -1) {
                this.sizeZ = stream.readUnsignedShort((byte) -123);
            }
            if (~this.roofType != -1) {
                this.lightingValue = stream.readUnsignedShort((byte) -123);
            }
        }
        // Type 4 supplies cacheKey for buildAnimatedModel, with 65535 stored as -1.
        if (-5 == ~this.flags) {
            this.cacheKey = stream.readUnsignedShort((byte) -117);
            if (~this.cacheKey == -65536) {
                this.cacheKey = -1;
            }
            this.title = stream.readString(false);
            this.ambientValue = stream.readUnsignedByte((byte) -93);
            this.wallWidth = stream.readUnsignedByte((byte) -115);
            this.contrast = stream.readUnsignedByte((byte) -112);
            this.occluding = ~stream.readUnsignedByte((byte) -90) == -2;
            this.animationKey = stream.readInt(-101);
            this.spawnLevel = stream.readUnsignedByte((byte) -62);
            if (mask >= 0) {
                this.varpIndex = stream.readUnsignedByte((byte) -88);
            }
        }
        if (3 == this.flags) {
            this.animationKey = stream.readInt(-124);
            this.animated = stream.readUnsignedByte((byte) -84) == 1;
            this.spawnLevel = stream.readUnsignedByte((byte) -111);
        }
        if (-10 == ~this.flags) {
            this.scaleUnit = stream.readUnsignedByte((byte) -64);
            this.animationKey = stream.readInt(-101);
            this.fixedRotation = ~stream.readUnsignedByte((byte) -68) == -2;
        }
        // The settings are 24 bits: the option, drag and target bits that SpriteLoader2 tests go up to bit 22.
        int flags3 = stream.readUnsignedMedium(122);
        // Each header byte packs a slot number (high nibble) and the top four bits of a 12-bit
        // value (low nibble). A zero header ends the list.
        int count = stream.readUnsignedByte((byte) -68);
        if (count != 0) {
            this.tintValues = new byte[11];
            this.modelTypes = new int[11];
            this.faceTypes = new byte[11];
            int pass = clientFlag != 0 ? 0 : 1;
            // entries are read until a zero header byte
            while (true) {
                if (pass != 0) {
                    if (~count == -1) {
                        break;
                    }
                    pass = 0;
                } else {
                    // Both shift counts reduce mod 32, to 4 and 8. For example, header 0x23 with
                    // next byte 0x10 gives slot 1 and value 0x310 (784).
                    int idx = -1 + (count >> -1617425852);
                    int value = (stream.readUnsignedByte((byte) -82) | count << 508454600) & 4095;
                    if (value == 4095) {
                        value = -1;
                    }
                    byte faceType = stream.readByte(false);
                    if (~faceType != -1) {
                        this.hasAnimation = true;
                    }
                    byte tint = stream.readByte(false);
                    this.modelTypes[idx] = value;
                    this.faceTypes[idx] = faceType;
                    this.tintValues[idx] = tint;
                    // Reads the next header, so the loop stops on a zero byte, not on a count.
                    count = stream.readUnsignedByte((byte) -76);
                    pass = 1;
                }
            }
        }
        this.description = stream.readString(false);
        // The low nibble of this byte counts the action strings; the high nibble says how many
        // modelSlots entries follow.
        int packed = stream.readUnsignedByte((byte) -111);
        if (flag > -35) {
            this.setActionText((byte) -78, 71, null);
        }
        int actionCount = packed & 15;
        if (~actionCount < -1) {
            this.actions = new String[actionCount];
            int idx2 = 0;
            int pass2 = clientFlag != 0 ? 0 : 1;
            while (true) {
                if (pass2 != 0) {
                    if (actionCount <= idx2) {
                        break;
                    }
                    pass2 = 0;
                } else {
                    this.actions[idx2] = stream.readString(false);
                    idx2++;
                    pass2 = 1;
                }
            }
        }
        int packedHi = packed >> -1959760252;
        // The shift count reduces to 4. For example, packed 0x23 means three actions and a high
        // nibble of 2. With sizeA 4, slots 0 to 3 become -1 and slot 4 takes the short read at the
        // end.
        if (~packedHi < -1) {
            int sizeA = stream.readUnsignedByte((byte) -91);
            this.modelSlots = new int[sizeA + 1];
            int idx3 = 0;
            int pass3 = clientFlag != 0 ? 0 : 1;
            while (true) {
                if (pass3 != 0) {
                    if (~idx3 <= ~this.modelSlots.length) {
                        this.modelSlots[sizeA] = stream.readUnsignedShort((byte) -118);
                        break;
                    }
                    pass3 = 0;
                } else {
                    this.modelSlots[idx3] = -1;
                    idx3++;
                    pass3 = 1;
                }
            }
        }
        // A high nibble above 1 sets one more slot. Its index is read from the stream and must
        // fall inside the array made just above.
        if (~packedHi < -2) {
            int sizeB = stream.readUnsignedByte((byte) -116);
            this.modelSlots[sizeB] = stream.readUnsignedShort((byte) -123);
        }
        this.modelName = stream.readString(false);
        // An empty name is kept as null.
        if (this.modelName.equals("")) {
            this.modelName = null;
        }
        this.weightClass = stream.readUnsignedByte((byte) -84);
        this.decorOffset = stream.readUnsignedByte((byte) -117);
        this.nameHash = stream.readUnsignedByte((byte) -99);
        this.menuAction = stream.readString(false);
        int spriteId = -1;
        // Three texture shorts follow only when getTypeMask returns nonzero for the settings;
        // 65535 in any of them is stored as -1.
        if (~RenderUtil.getTypeMask(flags3, false) != -1) {
            spriteId = stream.readUnsignedShort((byte) -113);
            this.secondTexture = stream.readUnsignedShort((byte) -128);
            if (spriteId == 65535) {
                spriteId = -1;
            }
            if (this.secondTexture == 65535) {
                this.secondTexture = -1;
            }
            this.topTexture = stream.readUnsignedShort((byte) -116);
            if (~this.topTexture == -65536) {
                this.topTexture = -1;
            }
        }
        // Each of these blocks is read only when mask is not negative.
        if (mask >= 0) {
            this.bottomTexture = stream.readUnsignedShort((byte) -126);
            if (this.bottomTexture == 65535) {
                this.bottomTexture = -1;
            }
        }
        this.model3d = new SpriteLoader2(flags3, spriteId);
        // The params block holds sizeC int entries and then count2 string entries. params is
        // created on the first entry when it does not exist yet.
        if (~mask <= -1) {
            int sizeC = stream.readUnsignedByte((byte) -92);
            int idx4 = 0;
            int pass4 = clientFlag != 0 ? 0 : 1;
            while (true) {
                if (pass4 != 0) {
                    if (idx4 >= sizeC) {
                        int count2 = stream.readUnsignedByte((byte) -65);
                        int idx5 = 0;
                        int pass5 = clientFlag != 0 ? 0 : 1;
                        while (true) {
                            if (pass5 != 0) {
                                if (~idx5 <= ~count2) {
                                    break;
                                }
                                pass5 = 0;
                            } else {
                                int keyB = stream.readFlagByte(122);
                                String text = stream.readCString((byte) 116);
                                if (this.params == null) {
                                    this.params = new NodeCache(16);
                                }
                                this.params.put(keyB, 122, new StringEntry(text));
                                idx5++;
                                pass5 = 1;
                            }
                        }
                        break;
                    }
                    pass4 = 0;
                } else {
                    int keyA = stream.readFlagByte(119);
                    int value2 = stream.readInt(-107);
                    if (this.params == null) {
                        this.params = new NodeCache(16);
                    }
                    this.params.put(keyA, 125, new StateHolder(value2));
                    idx4++;
                    pass4 = 1;
                }
            }
        }
        // Object arrays follow in this order: 21 of them, or 20 when a negative mask skips
        // wallModels. Five int arrays come after them, each behind its own count byte.
        this.models = this.decodeObjectArray((byte) -95, stream);
        this.auxModels = this.decodeObjectArray((byte) -123, stream);
        this.roofModels = this.decodeObjectArray((byte) -120, stream);
        this.cornerModels = this.decodeObjectArray((byte) -111, stream);
        this.tailModels = this.decodeObjectArray((byte) -121, stream);
        this.extraModels = this.decodeObjectArray((byte) -115, stream);
        this.shadowModels = this.decodeObjectArray((byte) -115, stream);
        this.edgeModels = this.decodeObjectArray((byte) -124, stream);
        this.sideModels = this.decodeObjectArray((byte) -113, stream);
        this.lodModels = this.decodeObjectArray((byte) -128, stream);
        if (~mask <= -1) {
            this.wallModels = this.decodeObjectArray((byte) -92, stream);
        }
        this.clipModels = this.decodeObjectArray((byte) -97, stream);
        this.animationFrames = this.decodeObjectArray((byte) -117, stream);
        this.texturesD = this.decodeObjectArray((byte) -117, stream);
        this.altModels = this.decodeObjectArray((byte) -102, stream);
        this.portalModels = this.decodeObjectArray((byte) -123, stream);
        this.stretchModels = this.decodeObjectArray((byte) -112, stream);
        this.texturesA = this.decodeObjectArray((byte) -90, stream);
        this.decorModels = this.decodeObjectArray((byte) -120, stream);
        this.extraObjects = this.decodeObjectArray((byte) -95, stream);
        this.texturesC = this.decodeObjectArray((byte) -128, stream);
        this.faceSrc = this.decodeIntArray(stream, 0);
        this.vertexOffsets = this.decodeIntArray(stream, 0);
        this.recolorSrc = this.decodeIntArray(stream, 0);
        this.vertexSrc = this.decodeIntArray(stream, 0);
        this.faceIndex = this.decodeIntArray(stream, 0);
    }

    /**
     * Points the scene at canvas and passes its effects and sprites to modelCacheEntry for level.
     * A new entry is made only when the old one is missing or finished and the scene has any
     * effects or sprites.
     */
    final void prepareScene(Canvas4 canvas, SceneRenderer scene, int level, boolean flag,
            Canvas3 canvas3) {
        scene.setRenderTarget(canvas);
        if (flag) {
            this.hasLight = true;
        }
        renderCount++;
        ColorTable[] colors = scene.getEffects();
        PathNode[] paths = scene.getSprites();
        if ((this.modelCacheEntry == null || this.modelCacheEntry.finished) && (colors != null || paths != null)) {
            this.modelCacheEntry = Buffer2.create(level, false);
        }
        if (this.modelCacheEntry != null) {
            this.modelCacheEntry.update(canvas3, level, colors, paths, false);
        }
    }

    /**
     * Reads a count byte, then count ints into slots start to count-1. A count of 0 gives null,
     * not an empty array.
     */
    private final int[] decodeIntArray(ByteStream stream, int start) {
        int clientFlag = client.flowFlag;
        fetchCount++;
        int count = stream.readUnsignedByte((byte) -127);
        if (~count == -1) {
            return null;
        }
        int[] result = new int[count];
        int idx = start;
        int pass = clientFlag != 0 ? 0 : 1;
        while (true) {
            if (pass != 0) {
                if (idx >= count) {
                    return result;
                }
                pass = 0;
            } else {
                result[idx] = stream.readInt(-113);
                idx++;
                pass = 1;
            }
        }
    }

    /**
     * Returns the clip shape of frame 0 of sprite group modelId, taken from ShapeCache.shapes by
     * modelKey or built and stored there. Returns null, and caches nothing, while the sprite is
     * not loaded.
     */
    final ClipShape buildModel(Canvas3 canvas, int x) {
        int clientFlag = client.flowFlag;
        resolveCount++;
        ClipShape cached = (ClipShape) ShapeCache.shapes.get((long) this.modelKey, -60);
        if (cached != null) {
            return cached;
        }
        IndexedSprite sprite = IndexedSprite.loadFrameFromGroup(Archives.spriteArchive, this.modelId, 0);
        if (x != 8) {
            this.rotationValue = 48;
        }
        if (sprite == null) {
            return null;
        }
        // Both spans include the sprite's offsets and padding, so the per-row arrays cover padding
        // rows, which stay 0.
        int spanW = sprite.paddingRight + (sprite.width + sprite.offsetX);
        int spanH = sprite.offsetY + (sprite.height + sprite.paddingBottom);
        this.rotationSrc = new int[spanH];
        this.modelMasks = new int[spanH];
        int row = 0;
        int rowPass = clientFlag != 0 ? 0 : 1;
        // per row, record the first opaque column and the length of the opaque run
        while (true) {
            if (rowPass != 0) {
                if (~sprite.height >= ~row) {
                    ClipShape built = canvas.createClipShape(spanW, spanH, this.rotationSrc, this.modelMasks);
                    ShapeCache.shapes.put(this.modelKey, true, built);
                    return built;
                }
                rowPass = 0;
            } else {
                int firstCol = 0;
                int col = 0;
                int colPass = clientFlag != 0 ? 0 : 1;
                while (true) {
                    if (colPass == 0) {
                        // A nonzero pixel counts as opaque. A row with no opaque pixel keeps
                        // firstCol 0.
                        if (~sprite.pixels[col + sprite.width * row] != -1) {
                            firstCol = col;
                            if (clientFlag == 0) {
                                break;
                            }
                        }
                        col += 1;
                        colPass = 1;
                    } else {
                        if (sprite.width <= col) {
                            break;
                        }
                        colPass = 0;
                    }
                }
                // lastX is the first transparent column after firstCol, or spanW when the opaque
                // run reaches the row's end.
                int lastX = spanW;
                int probe = firstCol;
                int probePass = clientFlag != 0 ? 0 : 1;
                while (true) {
                    if (probePass == 0) {
                        if (sprite.pixels[probe + sprite.width * row] == 0) {
                            lastX = probe;
                            if (clientFlag == 0) {
                                break;
                            }
                        }
                        probe += 1;
                        probePass = 1;
                    } else {
                        if (~sprite.width >= ~probe) {
                            break;
                        }
                        probePass = 0;
                    }
                }
                // For example, row pixels 0,0,5,5,0 with offsetX 1 give firstCol 2 and lastX 4, so
                // the row start is 3 and the run length is 2.
                this.rotationSrc[row + sprite.offsetY] = firstCol + sprite.offsetX;
                this.modelMasks[row - -sprite.offsetY] = -firstCol + lastX;
                row += 1;
                rowPass = 1;
            }
        }
    }

    /**
     * Builds the renderer for sprite group cacheKey from its frames plus the matching entry of
     * Archives.fontMetrics, caching it in RendererCache.objectPool. If either resource is not
     * loaded yet, it sets LoadState.enabled and returns null.
     */
    final BaseRenderer buildAnimatedModel(Canvas3 canvas, int check) {
        LoadState.enabled = false;
        buildSeq++;
        // cacheKey -1 means no sprite group, and returns null without touching LoadState.enabled
        // again.
        if (~this.cacheKey == 0) {
            return null;
        }
        BaseRenderer cached = (BaseRenderer) RendererCache.objectPool.get((long) this.cacheKey, -25);
        if (cached != null) {
            return cached;
        }
        IndexedSprite[] sprites = IndexedSprite.loadFrames(Archives.spriteArchive, this.cacheKey);
        if (sprites == null) {
            LoadState.enabled = true;
            return null;
        }
        LoginFlags login = ArchiveReader.loadEntry(this.cacheKey, 0, -29213, Archives.fontMetrics);
        if (login == null) {
            LoadState.enabled = true;
            return null;
        }
        if (check != -4616) {
            return null;
        }
        BaseRenderer built = canvas.createRenderer(login, sprites, true);
        RendererCache.objectPool.put(this.cacheKey, true, built);
        return built;
    }

    /**
     * Makes sure modelSlots has an index slot, then stores value there only when flag is 1.
     * Growing copies old entries and fills the added slots below index with -1.
     */
    final void setArrayValue(int index, int value, int flag) {
        int clientFlag = client.flowFlag;
        if (this.modelSlots == null || this.modelSlots.length <= index) {
            // For example, an old length of 2 and index 4 give length 5, with slots 2 and 3 set to
            // -1 and slot 4 left at 0 until it is set. When the array was null, every new slot
            // starts at 0.
            int[] grown = new int[1 + index];
            if (this.modelSlots != null) {
                int i1 = 0;
                int pass = clientFlag != 0 ? 0 : 1;
                while (true) {
                    if (pass != 0) {
                        if (i1 >= this.modelSlots.length) {
                            int length = this.modelSlots.length;
                            int pass2 = clientFlag != 0 ? 0 : 1;
                            while (true) {
                                if (pass2 != 0) {
                                    if (index <= length) {
                                        break;
                                    }
                                    pass2 = 0;
                                } else {
                                    grown[length] = -1;
                                    length++;
                                    pass2 = 1;
                                }
                            }
                            break;
                        }
                        pass = 0;
                    } else {
                        grown[i1] = this.modelSlots[i1];
                        i1++;
                        pass = 1;
                    }
                }
            }
            this.modelSlots = grown;
        }
        itemCount++;
        if (flag != 1) {
            return;
        }
        this.modelSlots[index] = value;
    }

    /**
     * Returns the text that decode or setStringParam stored under key, or fallback when params is
     * null or has no node for it.
     */
    final String getStringParam(String fallback, int key, int check) {
        if (check != 10827) {
            this.buildAnimatedModel(null, 55);
        }
        paramTotal++;
        if (params == null) {
            return fallback;
        }
        StringEntry flagCheck = (StringEntry) params.findByKey(33, key);
        if (flagCheck == null) {
            return fallback;
        }
        return flagCheck.value;
    }

    /**
     * Stores value under key as an int param. params is created on first use, and an existing
     * entry is updated in place rather than replaced.
     */
    final void setIntParam(int value, int key, boolean flag) {
        overrideCount++;
        if (params == null) {
            this.params = new NodeCache(16);
            this.params.put(key, -55, new StateHolder(value));
            return;
        }
        StateHolder state = (StateHolder) params.findByKey(10, key);
        if (!flag) {
            ObjectDefinition.loadSpawns(true, (byte) -84);
        }
        if (state != null) {
            state.pageIndex = value;
            return;
        }
        this.params.put(key, 106, new StateHolder(value));
    }

    /**
     * Does nothing unless check is -117. Otherwise it grows actions to index+1 when needed,
     * copying old entries and leaving added slots null, and then stores text.
     */
    final void setActionText(byte check, int index, String text) {
        int clientFlag = client.flowFlag;
        if (check != -117) {
            return;
        }
        actionCount++;
        if (actions == null || index >= actions.length) {
            String[] grown = new String[1 + index];
            if (actions != null) {
                int i1 = 0;
                int pass = clientFlag != 0 ? 0 : 1;
                while (true) {
                    if (pass != 0) {
                        if (~i1 <= ~actions.length) {
                            break;
                        }
                        pass = 0;
                    } else {
                        grown[i1] = actions[i1];
                        i1++;
                        pass = 1;
                    }
                }
            }
            actions = grown;
        }
        actions[index] = text;
    }

    /**
     * Reads a count byte, then count entries, each led by a type byte. A count of 0 gives null; an
     * entry whose type is neither 0 nor 1 stays null but still takes a slot.
     */
    private final Object[] decodeObjectArray(byte check, ByteStream stream) {
        int clientFlag = client.flowFlag;
        buildCount++;
        int count = stream.readUnsignedByte((byte) -91);
        if (~count == -1) {
            return null;
        }
        Object[] result = new Object[count];
        int idx = 0;
        int pass = clientFlag != 0 ? 0 : 1;
        while (true) {
            if (pass != 0) {
                if (idx >= count) {
                    if (check > -89) {
                        this.vertexSrc = null;
                    }
                    this.complete = true;
                    return result;
                }
                pass = 0;
            } else {
                // type 0 is an integer entry, type 1 a string entry
                int type = stream.readUnsignedByte((byte) -67);
                while (true) {
                    if (~type == -1) {
                        result[idx] = new Integer(stream.readInt(-86));
                        if (clientFlag == 0) {
                            break;
                        }
                    }
                    if (~type == -2) {
                        result[idx] = stream.readString(false);
                    }
                    break;
                }
                idx++;
                pass = 1;
            }
        }
    }

    /**
     * Stores text under key as a string param. params is created on first use, and an existing
     * entry gets the new text in place.
     */
    final void setStringParam(int check, int key, String text) {
        paramCount++;
        if (params == null) {
            this.params = new NodeCache(16);
            this.params.put(key, 13, new StringEntry(text));
            return;
        }
        StringEntry flagCheck = (StringEntry) params.findByKey(104, key);
        while (true) {
            if (flagCheck != null) {
                flagCheck.value = text;
                if (client.flowFlag == 0) {
                    break;
                }
            }
            this.params.put(key, 109, new StringEntry(text));
            break;
        }
        if (check > -100) {
            this.setStringParam(35, 122, null);
        }
    }

    /**
     * Picks a builder by modelCount (0, 1, 2, 3, 4, 6 and 7) and returns its scene, or null. Null
     * comes back for any other type, and also for types 3 and 7 when builder is null.
     */
    final SceneRenderer buildWorldEntity(ModelCache cache, AnimationLoader curves,
            int level, TileDefinition tile, EntityRegistry registry, ModelBuilder2 builder,
            VarProvider modelSource, byte flag, TransformLoader spriteCache, int x, int y, int z,
            Canvas3 canvas, FileCache2 fileCache) {
        lookupCount++;
        LoadState.enabled = false;
        if (~this.modelCount == -1) {
            return null;
        }
        if (flag != -100) {
            this.mapCategory = 48;
        }
        if (~this.modelCount == -2 && ~this.mapIconId == 0) {
            return null;
        }
        if (~this.modelCount == -2) {
            // The caller's z is kept for setFogDepth, while the tile's flags at x,y are merged
            // into z for the lookup and the build.
            int savedFlags = z;
            if (tile != null) {
                z |= tile.getFlags(-51, y, true, x);
            }
            // With int shift counts reduced mod 32, the lookup key is mapIconId + (modelCount <<
            // 16) + (canvas.id << 29). For example, mapIconId 500, modelCount 1 and id 0 give
            // 66036.
            SceneRenderer scene = (SceneRenderer) InterfaceMessageDispatcher.entityCache.get((long) (this.mapIconId + (this.modelCount << -943644368) + (canvas.id << -1279495747)), -98);
            // A cached scene is rebuilt when the canvas reports flags it lacks, and the rebuild
            // keeps the flags the old scene had.
            if (scene == null || canvas.missingFlags(scene.getFlags(), z) != 0) {
                if (scene != null) {
                    z = canvas.mergeFlags(z, scene.getFlags());
                }
                ModelData2 model = ModelLoader4.load(Rasterizer.pending, this.mapIconId, 0, 0);
                if (model == null) {
                    LoadState.enabled = true;
                    return null;
                }
                // Models whose modelVersion is below 13 have their vertices scaled by 2 before the
                // build.
                if (~model.modelVersion > -14) {
                    model.scaleVertices(2, (byte) 95);
                }
                scene = canvas.createModel(model, z, MenuManager.pendingCount, 64, 768);
                InterfaceMessageDispatcher.entityCache.put(this.mapIconId + (this.modelCount << -943644368) + (canvas.id << -1279495747), true, scene);
            }
            if (tile != null) {
                scene = tile.buildSpriteAt((byte) -123, scene, y, level, z, x);
            }
            scene.setFogDepth(savedFlags);
            return scene;
        }
        if (this.modelCount == 2) {
            SceneRenderer scene = registry.getDefinition((byte) 87, this.mapIconId)
                    .getModel(modelSource, y, curves, z, 0, tile, canvas, level, x);
            if (scene == null) {
                LoadState.enabled = true;
                return null;
            }
            return scene;
        }
        if (this.modelCount == 3) {
            if (builder == null) {
                return null;
            }
            SceneRenderer scene = builder.buildCachedModel(level, z, -29870, y, tile, canvas, curves, x, registry, modelSource, fileCache, cache);
            if (scene == null) {
                LoadState.enabled = true;
                return null;
            }
            return scene;
        }
        if (~this.modelCount == -5) {
            SceneRenderer scene = cache.getSprite(-1, this.mapIconId)
                    .getModel(z, canvas, 10, x, y, -4039, level, builder, tile);
            if (scene == null) {
                LoadState.enabled = true;
                return null;
            }
            return scene;
        }
        if (~this.modelCount == -7) {
            SceneRenderer scene = registry.getDefinition((byte) 83, this.mapIconId)
                    .getComposedModel(level, null, x, y, 229963619, spriteCache, tile, curves, modelSource, 0, null, 0, z, canvas, 0);
            if (scene == null) {
                LoadState.enabled = true;
                return null;
            }
            return scene;
        }
        if (this.modelCount == 7) {
            if (builder == null) {
                return null;
            }
            // high and low 16 bits hold two separate ids
            int hi = this.mapIconId >>> -1260576816;
            int lo = 65535 & this.mapIconId;
            SceneRenderer scene = builder.buildModelWithBase(tile, level, fileCache, y, this.mapCategory, hi, z, lo, flag + 99, curves, canvas, x);
            if (scene == null) {
                LoadState.enabled = true;
                return null;
            }
            return scene;
        }
        return null;
    }

    /**
     * Returns a texture of frame 0 of sprite group modelId, flipped, padded and recoloured by the
     * type 5 fields and cached in DefinitionLoader3.sharedCache. Returns null, after setting
     * LoadState.enabled, while the sprite is not loaded.
     */
    final ColorTexture buildLitModel(byte check, Canvas3 canvas) {
        LoadState.enabled = false;
        if (check <= 91) {
            this.lightLevel = 34;
        }
        ObjectDefinition.applyCount++;
        // The long shift counts reduce mod 64, so the key is modelId plus shadowed << 35,
        // textureId << 36, lowPriority << 38, mirrored << 39 and recolorMask << 40. For example,
        // modelId 100 with textureId 1 and everything else zero gives 68719476836.
        long key = ((long) this.recolorMask << 1703015784) + (((this.lowPriority ? 1L : 0L) << -983726234) + this.modelId)
                + (((this.shadowed ? 1L : 0L) << 1113771939) + (((long) this.textureId << 517049764) + ((this.mirrored ? 1L : 0L) << 2024299175)));
        ColorTexture cachedTex = (ColorTexture) DefinitionLoader3.sharedCache.get(key, -124);
        if (cachedTex != null) {
            return cachedTex;
        }
        IndexedSprite sprite = IndexedSprite.loadFrameFromGroup(Archives.spriteArchive, this.modelId, 0);
        if (sprite == null) {
            LoadState.enabled = true;
            return null;
        }
        if (this.lowPriority) {
            sprite.flipVertically();
        }
        if (this.mirrored) {
            sprite.flipHorizontally();
        }
        while (true) {
            // A positive textureId pads by that amount; otherwise a nonzero recolorMask pads by 1.
            if (~this.textureId < -1) {
                sprite.pad(this.textureId);
                if (client.flowFlag == 0) {
                    break;
                }
            }
            if (~this.recolorMask != -1) {
                sprite.pad(1);
            }
            break;
        }
        // textureId 1 remaps colour 1; textureId 2 or more also remaps 0xFFFFFF.
        if (textureId >= 1) {
            sprite.remapColour(1);
        }
        if (this.textureId >= 2) {
            sprite.remapColour(16777215);
        }
        if (recolorMask != 0) {
            // The OR sets the top eight bits, so the mask is passed with full alpha.
            sprite.addColourNearest(recolorMask | -16777216);
        }
        ColorTexture built = canvas.createTexture(sprite, true);
        DefinitionLoader3.sharedCache.put(key, false, built);
        return built;
    }

    /**
     * Returns the layer cached in RenderCacheEntry.pool for the animation fields, building it
     * through cache.buildModel on a miss. Returns null when animationId is -1.
     */
    final TileLayer getLocEntity(DefinitionCache2 cache, byte check, ArchiveCache archive) {
        ObjectDefinition.finishCount++;
        if (~this.animationId == 0) {
            return null;
        }
        // The long shift counts reduce to 16, 32 and 48, so the key holds animationId,
        // orientation, seqIndex and anchorOffset as 16-bit fields from the low end up. For
        // example, animationId 5 and orientation 2 give 131077.
        long key = 65535L << 676055056 & (long) this.orientation << 208203152
                | ((this.seqIndex & 0xffffL) << 1969206816 | (0xffffL & this.anchorOffset) << -5988304) | 0xffffL & this.animationId;
        int divisor = 58 / ((-71 - check) / 45);
        TileLayer layer = (TileLayer) RenderCacheEntry.pool.get(key, -24);
        if (layer == null) {
            layer = cache.buildModel(-27611, this.seqIndex, this.animationId, archive, this.anchorOffset, this.orientation);
            RenderCacheEntry.pool.put(key, true, layer);
        }
        return layer;
    }

    /**
     * Sets scratchBuffer to null; any check other than -2843 also sets lastId to -120.
     */
    public static void clearLookup(int check) {
        if (check != -2843) {
            lastId = -120;
        }
        scratchBuffer = null;
    }

    /**
     * Absent ids such as modelId, cacheKey, mapFunction and the textures default to -1, and
     * modelCount starts at 1. decode overwrites only the fields its blocks read, so the other
     * fields keep these values.
     */
    public ObjectDefinition() {
        this.modelCount = 1;
        this.clipFlags = 0;
        this.offsetX = 0;
        this.sizeY = 0;
        this.shadowed = false;
        this.ambientValue = 0;
        this.solid = false;
        this.brightness = 0;
        this.previewIndex = 0;
        this.lightingValue = 0;
        this.floorType = 0;
        this.description = "";
        this.weightClass = 0;
        this.contrast = 0;
        this.hasWall = false;
        this.rotationValue = 0;
        this.interactType = 1;
        this.modelKey = -1;
        this.modelOffset = 0;
        this.wallHeight = 0;
        this.minimapFunction = -1;
        this.sizeX = 0;
        this.offsetZ = 0;
        this.bottomTexture = -1;
        this.contourFlag = 1;
        this.maxDistance = 3000;
        this.mapCategory = -1;
        this.parentDef = null;
        this.interactable = false;
        this.ambientBase = 0;
        this.wallTexture = -1;
        this.ambientTint = 0;
        this.exactAnchor = -1;
        this.topTexture = -1;
        this.sceneDepth = 0;
        this.auxOffset = -1;
        this.wallWidth = 0;
        this.sizeZ = 0;
        this.depthValue = 0;
        this.nameHash = StateHolder2.pendingCount;
        this.viewRange = 100;
        this.wallShape = 0;
        this.occluding = false;
        this.ambientFlag = false;
        this.extraTint = 0;
        this.mapSceneId = 0;
        this.mapFunction = -1;
        this.heightClass = -1;
        this.lightLevel = 0;
        this.fadeValue = 0;
        this.minimapSize = 2;
        this.soundFlags = 0;
        this.groupId = 0;
        this.title = "";
        this.seqIndex2 = 0;
        this.model3d = LoginFlags.empty;
        this.wallType = 0;
        this.sceneCategory = 0;
        this.secondTexture = -1;
        this.blockType = 1;
        this.menuAction = "";
        this.textureId = 0;
        this.hasAnimation = false;
        this.hasLight = false;
        this.animFlags = 0;
        this.animated = false;
        this.clipType = 0;
        this.cacheKey = -1;
        this.spawnLevel = 0;
        this.varpIndex = 0;
        this.fixedRotation = false;
        this.offset = 0;
        this.modelId = -1;
        this.ruleIndex = 0;
        this.roofType = 0;
        this.castsShadow = false;
        this.recolorMask = 0;
        this.decorOffset = 0;
        this.lit = false;
        this.heightOffset = 0;
        this.priority = 0;
        this.complete = false;
        this.hidden = false;
        this.tagCount = 0;
        this.animationKey = 0;
        this.textureTint = 0;
        this.defaultValue = -1;
        this.scaleUnit = 1;
    }
}
