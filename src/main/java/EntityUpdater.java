/**
 * Applies per-NPC update blocks read from the shared StaticCaches.modelCache buffer, one block for
 * each slot in NpcList.indices up to WorldState.npcUpdateCount. Each block starts with a flag
 * mask, and each set bit is followed by its own fields, which readPlayerUpdates consumes in a
 * fixed bit order and writes onto the Npc found through SoundState.bufferPool. Times are stored as
 * absolute GameClock.cycle values, and passCount counts completed calls; reset drops the players
 * array.
 */
final class EntityUpdater {
    /** Screen x of the dragged widget when the press started. */
    static int startX;
    static int passCount;
    static int activeIndex = -1;
    static boolean ready = false;
    static Buffer2[] players;

    public static void reset(int token) {
        if(token <= 65) {
           activeIndex = 91;
        }

        players = null;
     }

     static final void readPlayerUpdates(int gate) {
        int flowFlag = client.flowFlag;
        int index = 0;
        // with the control flag set, the first pass runs before the bound check
        boolean skipCheck = flowFlag != 0;
        while(skipCheck || index < WorldState.npcUpdateCount) {
           skipCheck = false;
           int slot = NpcList.indices[index];
           ActorLink link = (ActorLink)SoundState.bufferPool.getNode(104, slot);
           Npc npc = link.npc;
           // Fields must be read in exactly the order the mask bits are tested below, since the
           // buffer is sequential; reading one out of turn shifts every later field.
           int mask = StaticCaches.modelCache.readUByte((byte)-116);
           if((mask & 1) != 0) {
              // The shift count is masked to its low five bits, giving 8, so a second byte
              // supplies bits 8 to 15 of the mask; bit 1 itself only signals this extension.
              mask += StaticCaches.modelCache.readUByte((byte)-107) << -551965784;
           }

           if((mask & 64) != 0) {
              // A solid old definition is unlinked before the type changes and a solid new one is
              // spawned again at pathX[0], pathZ[0], so the NPC is relinked under its new
              // definition.
              if(npc.definition.isSolid((byte)-127)) {
                 MovementUtil2.unlinkNode(-123, npc);
              }

              npc.setType(SpotRefs.spotTypes.getDefinition((byte)97, StaticCaches.modelCache.readUShort((byte)96)), -30929);
              npc.setScale((byte)-119, npc.definition.modelSelector);
              // The shift count masks to 3, so turnSpeed is brightness times 8.
              npc.turnSpeed = npc.definition.brightness << -1569848477;
              if(npc.definition.isSolid((byte)-127)) {
                 LocationSpawn.spawn(null, npc.layerType, npc, npc.pathX[0], null, 0, true, npc.pathZ[0]);
              }
           }

           if((mask & 512) != 0) {
              int packed = StaticCaches.modelCache.readUShortLE(0);
              npc.effectOffset = StaticCaches.modelCache.readSignedByte(-125);
              npc.effectSpeed = StaticCaches.modelCache.readUByte((byte)-80);
              // The top bit of the 16-bit value is a flag and the low 15 bits a delay: 0x8005
              // gives flag true and delay 5, so at cycle 1000 with offset 2 effectEnd is 1007.
              npc.effectFlag = (packed & 0x8000) != 0;
              npc.effectDelay = packed & 32767;
              npc.effectEnd = npc.effectOffset + (npc.effectDelay + GameClock.cycle);
           }

           if((mask & 256) != 0) {
              int count = StaticCaches.modelCache.readUByteS((byte)-31);
              int[] ids = new int[count];
              int[] levels = new int[count];
              int[] delays = new int[count];
              boolean skipBound = flowFlag != 0;
              int entry = 0;

              while(skipBound || entry < count) {
                 skipBound = false;
                 // Each entry reads an id, a level and a delay in that order, with id 65535 stored
                 // as -1.
                 int id = StaticCaches.modelCache.readUShort((byte)96);
                 if(id == 65535) {
                    id = -1;
                 }

                 ids[entry] = id;
                 levels[entry] = StaticCaches.modelCache.readUByte((byte)-105);
                 delays[entry] = StaticCaches.modelCache.readUShortA(false);
                 ++entry;
              }

              NpcOverlays.apply(levels, ids, delays, 0, npc);
           }

           if((mask & 4) != 0) {
              int animation = StaticCaches.modelCache.readUShortLE(0);
              if(animation == 65535) {
                 animation = -1;
              }

              ActionController.setAnimation(animation, npc, StaticCaches.modelCache.readSignedByte(-126), (byte)-126);
           }

           if((mask & 4096) != 0) {
              // Start and end positions arrive as offsets and are made absolute below by adding
              // pathX[0] and pathZ[0]; both times become absolute cycles.
              npc.forceStartX = StaticCaches.modelCache.readByteC((byte)-55);
              npc.forceStartY = StaticCaches.modelCache.readUByteC(29600);
              npc.forceEndX = StaticCaches.modelCache.readByteA(false);
              npc.forceEndY = StaticCaches.modelCache.readByteC((byte)-55);
              npc.forceStartTime = StaticCaches.modelCache.readUShortLEA((byte)-128) + GameClock.cycle;
              npc.forceEndTime = GameClock.cycle + StaticCaches.modelCache.readUShortA(false);
              npc.forceDirection = StaticCaches.modelCache.readByteS(-112);
              npc.forceStartY += npc.pathZ[0];
              npc.forceMoveStep = 0;
              npc.forceEndY += npc.pathZ[0];
              npc.forceEndX += npc.pathX[0];
              npc.forceStartX += npc.pathX[0];
              npc.pathLength = 1;
           }

           if((mask & 8) != 0) {
              int damage = StaticCaches.modelCache.readUByteA(-70);
              int hitType = StaticCaches.modelCache.readSignedByte(-119);
              npc.queueStep(damage, hitType, false, GameClock.cycle);
              // The hit shows for 300 cycles from now; healthRatio is read after the two hit
              // fields.
              npc.hitTimer = GameClock.cycle + 300;
              npc.healthRatio = StaticCaches.modelCache.readSignedByte(-126);
           }

           if((mask & 2048) != 0) {
              npc.tintHue = StaticCaches.modelCache.readByteC((byte)-55);
              npc.tintSaturation = StaticCaches.modelCache.readUByteC(29600);
              npc.tintLightness = StaticCaches.modelCache.readByteShifted(11923);
              npc.tintAmount = (byte)StaticCaches.modelCache.readSignedByte(-126);
              npc.tintStart = GameClock.cycle + StaticCaches.modelCache.readUShortLEA((byte)-115);
              npc.tintEnd = GameClock.cycle + StaticCaches.modelCache.readUShortLEA((byte)-114);
           }

           if((mask & 32) != 0) {
              npc.interactIndex = StaticCaches.modelCache.readUShortA(false);
              // 65535 is the no-target value and is kept as -1.
              if(npc.interactIndex == 65535) {
                 npc.interactIndex = -1;
              }
           }

           if((mask & 1024) != 0) {
              // This second hit reads damage and type but sets no timer or health ratio.
              int damage = StaticCaches.modelCache.readUByteA(97);
              int hitType = StaticCaches.modelCache.readUByte((byte)-120);
              npc.queueStep(damage, hitType, false, GameClock.cycle);
           }

           if((mask & 16) != 0) {
              int graphic = StaticCaches.modelCache.readUShortA(false);
              int settings = StaticCaches.modelCache.readIntME(57);
              if(graphic == 65535) {
                 graphic = -1;
              }

              // Both graphic bits share setDestination and differ only in its second argument, bit
              // 16 passing false and bit 8192 true; 65535 becomes -1 before the call.
              npc.setDestination(false, false, graphic, StaticCaches.modelCache.readSignedByte(-127), settings);
           }

           if((mask & 8192) != 0) {
              int graphic = StaticCaches.modelCache.readUShortLEA((byte)-120);
              int settings = StaticCaches.modelCache.readIntME(-123);
              if(graphic == 65535) {
                 graphic = -1;
              }

              npc.setDestination(false, true, graphic, StaticCaches.modelCache.readByteS(-28), settings);
           }

           if((mask & 128) != 0) {
              npc.chatText = StaticCaches.modelCache.readString(false);
              // chatTimer restarts at 100 each time new text arrives.
              npc.chatTimer = 100;
           }

           if((mask & 2) != 0) {
              npc.faceX = StaticCaches.modelCache.readUShort((byte)96);
              npc.faceY = StaticCaches.modelCache.readUShort((byte)96);
           }

           ++index;
        }

        if(gate < 88) {
           players = null;
        }

        ++passCount;
     }
}
