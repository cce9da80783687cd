/**
 * The player's preferences (Preferences is the record). Paired fields are chosen by
 * SettingKeys.isAlternate on a key, and writeState emits every field in a fixed byte layout.
 */
abstract class ActorState extends CacheNode2 {
    /** Whether ObjectEntry.prepare has run; the game tick asks for it until then. */
    static boolean ready;
    /** Horizontal alignment to the end of the area (SoundTables.computeLevel). */
    static SoundTables alignEnd = new SoundTables();

    /**
     * Defaults to 127 in the constructor, and writeState emits it as one byte right after
     * voiceVolume.
     */
    int soundtrackVolume;

    /**
     * Counts setLevelValue calls.
     */
    static int countN;

    /**
     * Defaults to 0 and is the last byte that writeState emits.
     */
    int interfaceVolume;

    static SoundTables soundTandes = new SoundTables();

    /**
     * Built once at class load from ScreenNode.createPlugin(115).
     */
    static Transformer createPlugin = ScreenNode.createPlugin(115);

    /**
     * setActive writes this for keys that SettingKeys.isAlternate rejects, and isActive reads it
     * back for those keys. writeState emits it as 1 or 0 right after flagT.
     */
    boolean flagO;

    /**
     * Defaults to 0 and is written with putShort, so it takes two bytes of the record, as
     * fullscreenHeight does.
     */
    int fullscreenWidth;

    boolean hdTextures;

    static int updateCount;

    boolean sceneryShadows;

    /**
     * Starts false, and writeState emits it as 1 or 0 after mapSceneryDetail.
     */
    boolean checked = false;

    /**
     * Defaults to 0 and is the only field that writeState emits with putInt.
     */
    int favouriteWorld;

    boolean mapSceneryDetail;

    static int sizeExtra;

    int performanceLevel;

    boolean characterShadows;

    /**
     * Holds the level value for non-alternate keys, and for alternate keys too when
     * client.flowFlag is nonzero. Defaults to 0.
     */
    int easeCount;

    int fullscreenHeight;

    boolean lightingDetail;

    static int writeCount;

    int soundEffectVolume;

    int drawDistance;

    boolean flickeringLights;

    /**
     * Defaults to 2, but setActive replaces it with -41 whenever its writeMode is above -60,
     * whatever the key.
     */
    int skyboxDetail;

    int sampleLevel;

    static int countDb;

    boolean lobbyMusic;

    /**
     * Holds the level value for alternate keys, and defaults to 2.
     */
    int valueP;

    /**
     * An IntCache(24, -1).
     */
    static IntCache intCheckIntCache = new IntCache(24, -1);

    int flipped;

    static int readCount;

    boolean idleAnimations;

    int voiceVolume;

    int particleSetting;

    boolean groundBlending;

    boolean removeRoofs;

    boolean fog;

    boolean ambientSounds;

    boolean groundDecoration;

    static int lookupCount;

    /**
     * Gets 2 from its initializer, not from the constructor.
     */
    int displayMode = 2;

    int areaSoundVolume;

    /**
     * Defaults to 127, and setLevelValue forces it to 31 when its byte argument is above -95.
     */
    int musicVolume;

    /**
     * Set true by its initializer, and writeState emits it as the fifth byte.
     */
    boolean detailedTextures = true;

    int waterDetail;

    boolean chatEffects;

    static boolean intCeckb = false;

    static boolean intCheckb = false;

    /**
     * setActive writes this and isActive reads it for keys that SettingKeys.isAlternate accepts.
     */
    boolean flagT;

    int valueY;

    int brightness;

    static int countT;


    /**
     * Alternate keys set flagT and other keys set flagO; isActive reads the same pair. A writeMode
     * above -60 also overwrites skyboxDetail with -41, which writeState then emits.
     */
    final void setActive(byte writeMode, boolean active, int key) {
        // Counts calls. The writeMode test below runs before a flag is chosen and does not depend
        // on the key.
        ActorState.countT++;
        if (writeMode > -60) {
            this.skyboxDetail = -41;
        }

        if (SettingKeys.isAlternate(key, true)) {
            this.flagT = active;
        } else {
            this.flagO = active;
        }

    }


    /**
     * Appends a fixed 46-byte record: the constant 22, then brightness, with booleans as 1 or 0
     * and ints as single bytes apart from the two putShort sizes and the putInt favouriteWorld. A
     * literal 0 fills the seventh byte. Whatever reads the record back has to take the values in
     * exactly this order.
     */
    final void writeState(ByteStream buffer, byte mode) {
        ActorState.writeCount++;

        buffer.putByte((byte) 0xAE, 22);
        buffer.putByte((byte) 0xAE, this.brightness);
        buffer.putByte((byte) 0xAE, this.removeRoofs ? 1 : 0);
        buffer.putByte((byte) 0xAE, this.groundDecoration ? 1 : 0);
        buffer.putByte((byte) 0xAE, this.detailedTextures ? 1 : 0);
        buffer.putByte((byte) 0xAE, this.idleAnimations ? 1 : 0);
        buffer.putByte((byte) 0xAE, 0);
        buffer.putByte((byte) 0xAE, this.flickeringLights ? 1 : 0);

        // This runs after groundDecoration was already written, so the record keeps the old value
        // and only the field changes.
        if (mode < 49) {
            this.groundDecoration = false;
        }

        buffer.putByte((byte) 0xAE, this.fog ? 1 : 0);
        buffer.putByte((byte) 0xAE, this.characterShadows ? 1 : 0);
        buffer.putByte((byte) 0xAE, this.valueP);
        buffer.putByte((byte) 0xAE, this.easeCount);
        // Emits flagT then flagO, the pair that setActive and isActive share.
        buffer.putByte((byte) 0xAE, this.flagT ? 1 : 0);
        buffer.putByte((byte) 0xAE, this.flagO ? 1 : 0);
        buffer.putByte((byte) 0xAE, this.sceneryShadows ? 1 : 0);
        buffer.putByte((byte) 0xAE, this.groundBlending ? 1 : 0);
        buffer.putByte((byte) 0xAE, this.waterDetail);
        buffer.putByte((byte) 0xAE, this.lightingDetail ? 1 : 0);

        buffer.putByte((byte) 0xAE, this.soundEffectVolume);
        buffer.putByte((byte) 0xAE, this.musicVolume);
        buffer.putByte((byte) 0xAE, this.areaSoundVolume);
        buffer.putByte((byte) 0xAE, this.voiceVolume);
        buffer.putByte((byte) 0xAE, this.soundtrackVolume);
        // fullscreenWidth and fullscreenHeight take two bytes each and favouriteWorld takes four;
        // every other value is a single byte.
        buffer.putShort(this.fullscreenWidth, 1502242504);
        buffer.putShort(this.fullscreenHeight, 1502242504);
        // This byte comes from ViewState.getWindowMode, not from a field of this object.
        buffer.putByte((byte) 0xAE, ViewState.getWindowMode(-1));
        buffer.putInt(-1, this.favouriteWorld);
        buffer.putByte((byte) 0xAE, this.displayMode);
        buffer.putByte((byte) 0xAE, this.mapSceneryDetail ? 1 : 0);
        buffer.putByte((byte) 0xAE, this.checked ? 1 : 0);
        buffer.putByte((byte) 0xAE, this.particleSetting);
        buffer.putByte((byte) 0xAE, this.hdTextures ? 1 : 0);
        buffer.putByte((byte) 0xAE, this.chatEffects ? 1 : 0);
        buffer.putByte((byte) 0xAE, this.performanceLevel);
        buffer.putByte((byte) 0xAE, this.ambientSounds ? 1 : 0);
        // Emits -41 here instead of the default 2 if setActive ran with a writeMode above -60.
        buffer.putByte((byte) 0xAE, this.skyboxDetail);
        buffer.putByte((byte) 0xAE, this.drawDistance);
        buffer.putByte((byte) 0xAE, this.lobbyMusic ? 1 : 0);
        buffer.putByte((byte) 0xAE, this.valueY);
        buffer.putByte((byte) 0xAE, this.sampleLevel);
        buffer.putByte((byte) 0xAE, this.interfaceVolume);
    }

    /**
     * Only mode 0 does anything. Re-applying the current sequence restarts it when its sizeX is 1,
     * and only resets the loop count when it is 2. A different sequence replaces the current one only if
     * either id is -1 or its layer is not lower.
     */
    static final void updateTarget(MobileEntity mob, int frameId, int targetId, int mode) {
        // Counts calls, including those that return at once for a nonzero mode.
        ActorState.updateCount++;

        if (mode != 0) {
            return;
        }

        // This branch is for the sequence that is already playing. A targetId of -1 never takes
        // it, so a request to stop always goes to the replacement branch below.
        if (mob.animation == targetId && targetId != -1) {
            TileDefinition graphic = ClientGlobals.musicPlayer.getSequence(targetId, (byte) -109);
            int objectSize = graphic.sizeX;

            // ~objectSize == -2 holds only for objectSize 1, since ~1 is -2. The sequence then
            // restarts at frame 0 with frameId as its delay, and its first frame is queued again.
            if (~objectSize == -2) {
                mob.animationTick = 0;
                mob.animationLoops = 0;
                mob.nextAnimationFrame = 1;
                mob.animationFrame = 0;
                mob.animationDelayState = frameId;
                SpriteQueue.queueSprite(mob.animationFrame, mob.frameIndex, (byte) 1, mob == MipmapGenerator.lastTexture, mob.colorValue, graphic, mob.layerType);
            }

            // sizeX 2 clears only the loop count. Any sizeX other than 1 or 2 leaves the playing
            // sequence untouched.
            if (objectSize == 2) {
                mob.animationLoops = 0;
                return;
            }
        } else if (targetId == -1 || ~mob.animation == 0 || ClientGlobals.musicPlayer.getSequence(targetId, (byte) 98).layer >= ClientGlobals.musicPlayer.getSequence(mob.animation, (byte) -111).layer) {
            mob.animationLoops = 0;
            mob.animation = targetId;
            mob.animationDelayState = frameId;
            mob.nextAnimationFrame = 1;
            mob.animationTick = 0;
            mob.animationFrame = 0;
            // stepMark records stepCount at the moment the new sequence starts.
            mob.stepMark = mob.stepCount;

            // An id of -1 stops the animation, so no sprite is queued for it.
            if (mob.animation != -1) {
                SpriteQueue.queueSprite(mob.animationFrame, mob.frameIndex, (byte) 1, MipmapGenerator.lastTexture == mob, mob.colorValue, ClientGlobals.musicPlayer.getSequence(mob.animation, (byte) 50), mob.layerType);
            }
        }
    }

    /**
     * An alternate key stores into valueP, and also into easeCount when the flow flag is set. Any
     * other key stores into easeCount only. A value above -95 also sets musicVolume to 31.
     */
    final void setLevelValue(int modelId, byte value, int ordinal) {
        if (SettingKeys.isAlternate(modelId, true)) {
           this.valueP = ordinal;
           if (client.flowFlag != 0) {
               this.easeCount = ordinal;
           }
        } else {
            this.easeCount = ordinal;
        }
        // Counts calls after the store, whichever field was written.
        ActorState.countN++;
        // value is a byte, so only -94 through 127 trigger this. getLevelValue's own call passes
        // -100 and leaves musicVolume unchanged.
        if (value > -95) {
            musicVolume = 31;
        }
    }

    /**
     * Returns valueP for alternate keys and easeCount for the rest. Any check other than 91 first
     * stores 9 through setLevelValue with key -37. The result is then 9 whenever key -37 and key
     * select the same field.
     */
    final int getLevelValue(int key, byte check) {
       if (check != 91) {
           this.setLevelValue(-37, (byte) -100, 9);
       }

        ActorState.readCount++;
        if (SettingKeys.isAlternate(key, true)) {
            return this.valueP;
        } else {
            return this.easeCount;
        }
    }

    /**
     * Returns true at once for any key except 65536. For 65536 it ORs three tests: bit 0x10000 of
     * mask, MapFlags.checkFlags with key ^ 0x10000 (which is 0), and a test chosen by type.
     */
    static final boolean checkMask(int type, int mask, int key) {
        ActorState.lookupCount++;

        if (key != 65536) {
            return true;
        }

        // A type with none of the 0x37 bits set goes to MaskTest.test with 65536 - 31371 = 34165.
        // Any other type goes to MaskLookup.lookup.
        boolean isEven = (0x37 & type) == 0 ? MaskTest.test(type, key - 31371, mask) : MaskLookup.lookup(type, mask, 32767);
        // The non-short-circuit | evaluates MapFlags.checkFlags even when the mask bit alone
        // already decides the result.
        return (0x10000 & mask) != 0 | MapFlags.checkFlags(mask, type, key ^ 0x10000) | isEven;
    }

    /**
     * An override of true answers true without reading either flag. Otherwise the same isAlternate
     * split used by setActive picks flagT or flagO.
     */
    final boolean isActive(boolean override, int key) {
        ActorState.sizeExtra++;

        if (override) {
            return true;
        }
        if (SettingKeys.isAlternate(key, true)) return this.flagT;
        return this.flagO;
    }

    /**
     * Reads base coordinates, a plane size and a member flag from StaticCaches.modelCache, then four
     * ints per region. The read order must match the sender.
     */
    static final void loadMapRegions(int mode) {
        // flowFlag is read once here and steers every loop below.
        int flowFlag = client.flowFlag;
        MapLoader.progress = 0;

        ActorState.countDb++;
        // The reads must stay in this order: baseX as a short A, baseY as a little-endian short,
        // two unsigned bytes, then the region ints.
        int baseX = StaticCaches.modelCache.readShortA((byte) 96);
        int baseY = StaticCaches.modelCache.readShortLE(false);
        // This third value only feeds MapArea.setPlaneSize. The region count used below comes from
        // the bytes left in the buffer instead.
        int regionCount = StaticCaches.modelCache.readUByte(-118);
        // The member flag is true only when the byte is 1, since ~1 is -2. With mode -15145, this
        // read passes -116 and MapCleanup.reset gets 100.
        boolean newMembers = ~StaticCaches.modelCache.readUByte(mode + 15029) == -2;
        MapCleanup.reset(mode + 15245);

        MapArea.setPlaneSize((byte) 0, regionCount);

        // four ints (16 bytes) per region remain in the packet
        int baseXCopy = (TerrainLightmap.baseHeight - StaticCaches.modelCache.position) / 16;

        // Holds one row of four ints per region, filled in stream order.
        RegionKeys.gridCache = new int[baseXCopy][4];

        // while the flow flag is set, each loop runs its body once before the first bound check
        int region = 0;
        boolean regionCheck = flowFlag == 0;
        while (true) {
            if (regionCheck && region >= baseXCopy) {
                break;
            }
            regionCheck = true;
            int keyIndex = 0;
            boolean keyCheck = flowFlag == 0;
            while (true) {
                if (keyCheck && keyIndex >= 4) {
                    break;
                }
                keyCheck = true;
                RegionKeys.gridCache[region][keyIndex] = StaticCaches.modelCache.readInt(-87);
                keyIndex++;
            }
            region++;
        }

        // Every per-region array gets the same length, so an index that is valid in one is valid
        // in all of them.
        UnderwaterFileIds.underwaterTerrainIds = new int[baseXCopy];
        TerrainFiles.terrain = new byte[baseXCopy][];
        LocationFiles.tileFlags = new byte[baseXCopy][];
        ClientState.locFileIds = new int[baseXCopy];
        UnderwaterData.tableBanks = new byte[baseXCopy][];

        // regionIds and tileData are set to null rather than resized.
        TerrainLightmap.regionIds = null;
        UnderwaterFiles.terrainData = new byte[baseXCopy][];
        LocationFileIds.buffer = new int[baseXCopy];
        RegionCoordinates.packed = new int[baseXCopy];
        ClassHelper.tileData = null;
        MapFileIds.terrainIds = new int[baseXCopy];

        // Any other mode returns after the arrays are reset, before any file id is filled and
        // before RegionBuilder.build runs.
        if (mode != -15145) {
            return;
        }

        // index counts cells with regionX in the outer loop and regionY in the inner loop. The
        // grid must hold no more than baseXCopy cells, or the array stores below go out of bounds.
        int index = 0;
        // Regions span (base ± size >> 4) / 8 on each axis. With baseY 3200 and areaWidth 104,
        // 104 >> 4 is 6, giving regionX 399 through 400.
        int regionX = (baseY - (MapSize.areaWidth >> 4)) / 8;
        boolean rowCheck = flowFlag == 0;
        while (true) {
            // The outer bound is inclusive. Once regionX passes it, RegionBuilder.build gets the
            // member flag and the base values, and the method returns.
            if (rowCheck && regionX > (baseY + (MapSize.areaWidth >> 4)) / 8) {
                RegionBuilder.build(newMembers, 73, baseX, 11, baseY);
                return;
            }
            rowCheck = true;
            // regionY restarts for each regionX and runs up to (baseX + (SpriteData.areaLength >>
            // 4)) / 8 inclusive.
            int regionY = (baseX - (SpriteData.areaLength >> 4)) / 8;
            boolean columnCheck = flowFlag == 0;
            while (true) {
                if (columnCheck && (baseX + (SpriteData.areaLength >> 4)) / 8 < regionY) {
                    break;
                }
                columnCheck = true;
                // Packs regionX into the high bits: 399 and 400 give 399 * 256 + 400 = 102544.
                // regionY has to stay below 256 for the two values to stay apart.
                RegionCoordinates.packed[index] = (regionX << 8) + regionY;
                // Each of the four archive lookups builds a name from a prefix and the
                // coordinates. For example, terrain uses m399_400, and the other three use the
                // prefixes l, um and ul.
                MapFileIds.terrainIds[index] = Archives.mapArchive.getGroupId(new StringBuffer("m").append(regionX).append("_").append(regionY).toString(), (byte) 8);
                ClientState.locFileIds[index] = Archives.mapArchive.getGroupId(new StringBuffer("l").append(regionX).append("_").append(regionY).toString(), (byte) 126);
                UnderwaterFileIds.underwaterTerrainIds[index] = Archives.mapArchive.getGroupId(new StringBuffer("um").append(regionX).append("_").append(regionY).toString(), (byte) 114);
                LocationFileIds.buffer[index] = Archives.mapArchive.getGroupId(new StringBuffer("ul").append(regionX).append("_").append(regionY).toString(), (byte) -106);
                index++;
                regionY++;
            }
            regionX++;
        }
    }

    /**
     * createPlugin is nulled for every key, while intCheckIntCache and soundTandes are nulled only
     * for key 23411.
     */
    public static void clearStatics(int key) {
        createPlugin = null;
        if (key != 23411) {
            return;
        }

        intCheckIntCache = null;
        soundTandes = null;
    }

    /**
     * Sets the defaults: the five volumes other than interfaceVolume start at 127, most detail
     * flags are true, brightness is 3, and drawDistance and skyboxDetail are 2. flagO and flagT
     * are not set here and keep Java's false.
     */
    public ActorState() {
        this.lightingDetail = true;
        this.groundDecoration = true;
        this.idleAnimations = true;
        this.waterDetail = 0;
        this.soundEffectVolume = 127;
        this.favouriteWorld = 0;
        this.groundBlending = true;
        this.musicVolume = 127;
        this.drawDistance = 2;
        this.soundtrackVolume = 127;
        this.skyboxDetail = 2;
        this.lobbyMusic = false;
        this.removeRoofs = true;
        this.mapSceneryDetail = false;
        this.areaSoundVolume = 127;
        this.ambientSounds = true;
        this.sampleLevel = 0;
        this.flickeringLights = true;
        this.flipped = 0;
        this.easeCount = 0;
        this.particleSetting = 0;
        this.sceneryShadows = true;
        this.valueP = 2;
        this.fullscreenWidth = 0;
        this.voiceVolume = 127;
        this.characterShadows = true;
        this.fog = true;
        this.performanceLevel = 1;
        this.hdTextures = false;
        this.brightness = 3;
        this.fullscreenHeight = 0;
        this.interfaceVolume = 0;
        this.valueY = 3;
        this.chatEffects = true;
    }

    /** While set, SceneState.applyAction runs no menu entry; no file sets it. */
    static boolean paused;
}
