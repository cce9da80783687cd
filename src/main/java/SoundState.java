/**
 * Holds settings decoded from an opcode stream, plus the static audio and clipboard setup.
 * decodeAll reads opcode bytes until a 0 and hands each one to decodeUpdate, which reads that
 * opcode's operands into the fields. The constructor's defaults stay for anything not sent.
 * initAudio sets up the sound system, the MIDI player and two mixers, and initClipboard fetches
 * the clipboard that InputController's text input uses.
 */
final class SoundState {

   boolean flagL;
   boolean flagJ;
   int valueA;
   int valueB;
   int sizeD;
   int mode;
   int limit = 64;
   static NodeCache bufferPool = new NodeCache(64);
   static int counterF = 0;
   static int sentinel = -1;
   static int[] lookupTable = new int[32];
   static int counterH = 0;
   static int counterI = 0;
   static int counterK = 0;
   static boolean enabled = true;
   static int capacity = 64;
   static MidiSynth musicPlayer;

	public static void release(byte check) {
	   bufferPool = null;
	   lookupTable = null;
	   if(check > 40) {
	      musicPlayer = null;
	   }
	}

   /**
    * The sound system is set up with 22050 and the stereo preference before the MIDI player is
    * made. With skip, the player exists but no mixer is opened. Otherwise one mixer feeds
    * musicPlayer and another feeds a new SoundMixer2, so musicPlayer must exist before its
    * setTarget.
    */
   static final void initAudio(boolean skip) {
      ++counterF;
      SoundSystem.init(2, (byte) 82, Preferences.instance.stereo, 22050);
      musicPlayer = new MidiSynth();
      if(skip) {
         return;
      }

      musicPlayer.setVolumeLevel(0, 128, 9);
      NodeResolver.cachedRenderable = SoundSystem.openMixer(22050, Platform.instance, AbstractWidget.canvas, 84, 0);
      NodeResolver.cachedRenderable.setTarget((byte)-105, musicPlayer);
      EnvironmentMapEffect.configure(musicPlayer, (byte)-128, Archive15Ref.archive15, LateArchives.archive14, ArchiveRefs.cache);
      GameViewport.currentLayer = SoundSystem.openMixer(2048, Platform.instance, AbstractWidget.canvas, 66, 1);
      TerrainLighter.sharedCache = new SoundMixer2();
      ModelState.sharedCache = new ArchiveSource(ArchiveRefs.cache, LateArchives.archive14);
      GameViewport.currentLayer.setTarget((byte)-105, TerrainLighter.sharedCache);
      ChatMessageSender.sender = new SoundResampler(22050, ActorEntity.fallCount);
      ActionEvent2.title = LastModelHolder.lastModel.getGroupId("scape main", (byte)87);
   }

   /**
    * With client.flowGuard zero, opcode 1 reads mode and turns 65535 into -1, and 2 reads sizeD
    * and limit. Opcode 3 passes an entry to stream.skipEntry, 4 and 5 read one byte each into
    * valueA and valueB, and 6 and 7 set flagL and flagJ. Other opcodes read nothing.
    */
   private final void decodeUpdate(byte check, int opcode, int unused, ByteStream stream) {
      boolean guarded = client.flowGuard != 0;
      decode: {
         if(opcode != 1) {
            if(opcode != 2) {
               if(opcode != 3) {
                  if(~opcode == -5) {
                     this.valueA = stream.readUnsignedByte((byte) -98);
                     if(!guarded) {
                        break decode;
                     }
                  }

                  if(~opcode == -6) {
                     this.valueB = stream.readUnsignedByte((byte) -128);
                     if(!guarded) {
                        break decode;
                     }
                  }

                  if(~opcode == -7) {
                     this.flagL = true;
                     if(!guarded) {
                        break decode;
                     }
                  }

                  if(~opcode != -8) {
                     break decode;
                  }

                  this.flagJ = true;
                  if(!guarded) {
                     break decode;
                  }
               }

               stream.skipEntry(false);
               if(!guarded) {
                  break decode;
               }
            }

            // Both values are stored one above what was read, so 0 gives 1 and 65535 gives 65536.
            this.sizeD = stream.readUnsignedShort((byte) -122) + 1;
            this.limit = 1 + stream.readUnsignedShort((byte) -118);
            if(!guarded) {
               break decode;
            }
         }

         this.mode = stream.readUnsignedShort((byte)-115);
         if(this.mode == '\uffff') {
            this.mode = -1;
         }
      }

      ++counterH;
      if(check != 39) {
         initAudio(false);
      }

   }

   /**
    * Only check 16470 reads anything. With client.flowGuard zero, the loop stops only at opcode 0,
    * so each block must end with one.
    */
   final void decodeAll(ByteStream stream, int check, int unused) {
      boolean guarded = client.flowGuard != 0;

      ++counterK;
      if(check != 16470) {
         return;
      }

      do {
         int opcode = stream.readUnsignedByte((byte) -82);
         if(opcode == 0) {
            return;
         }

         this.decodeUpdate((byte)39, opcode, unused, stream);
      } while(!guarded);

   }

   /**
    * Acts only when SecurityCheck.isTrusted passes: it fills the line table if it is absent,
    * resets ChatRecord.activeCount and tries to get the system clipboard. A failure leaves
    * ParticleEmitter2.clipboard as it was, and while that is null handleTextInput skips copy and
    * paste.
    */
   static final void initClipboard(byte check) {
      ++counterI;
      if(check > -117) {
         bufferPool = null;
      }

      if(SecurityCheck.isTrusted(-2)) {
         if(CacheEntry.lines == null) {
            NodeSearch.clearStringTable((byte)118);
         }

         ChatRecord.activeCount = 0;
         BufferState.loaded = true;

         try {
            ParticleEmitter2.clipboard = GameShell.instance.getToolkit().getSystemClipboard();
         } catch (Exception ex) {
            ;
         }
      }
   }

   /**
    * mode -1 matches what opcode 1 stores for 65535, and limit gets 64 from its initializer.
    */
   public SoundState() {
      this.sizeD = 64;
      this.flagL = false;
      this.flagJ = false;
      this.valueA = 2;
      this.valueB = 1;
      this.mode = -1;
   }
}
