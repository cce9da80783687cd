/**
 * Holds a definition decoded from opcode streams: model ids, up to five slot ids, and two lists of
 * short pairs. readOpcodes must fill these before the other methods use them. The readiness checks
 * and both builders take the fallback store through fileCache and lock on it while they query or
 * load files. The builders scale older parts, merge them, and apply the pairs read under opcodes
 * 40 and 41 to the result. Static counters record how often each method runs.
 */
final class ModelSlot {
	/** The short a fresh login sends (LoginSession.sendLogin). */
	static int number;
   private int[] ids;
   /**
    * -1 marks an empty slot; opcodes 60 and up fill slots by index.
    */
   private int[] slots = new int[]{-1, -1, -1, -1, -1};
   private short[] offsetX;
   private short[] offsetY;
   private short[] recolorFrom;
   private short[] recolorTo;
   static int poolSize = 0;
   static int decodeCount;
   static int buildCount;
   static int readCount;
   static int getCount;
   static int checkCount;
   static int hasCount;
   static float scaleFactor;
   static int sentinel;
   static float weight;
   FileCache2 fileCache;

   private void readOpcode(ByteStream buffer, int opcode, int dummy) {
      decodeCount++;
      if(opcode == 1) {
         // opcode 1 carries a single byte that is skipped
         buffer.readUnsignedByte((byte)-93);
      } else if(opcode == 2) {
         // A one-byte count is followed by that many unsigned shorts, so the list holds at most
         // 255 ids.
         int count = buffer.readUnsignedByte((byte)-104);
         this.ids = new int[count];

         for(int index = 0; index < count; ++index) {
            this.ids[index] = buffer.readUnsignedShort((byte)-116);
         }
      } else if(opcode == 3) {
         // opcode 3 has no payload
         ;
      } else if(opcode == 40) {
         int count = buffer.readUnsignedByte((byte)-114);
         this.offsetX = new short[count];
         this.offsetY = new short[count];

         for(int index = 0; index < count; ++index) {
            // In each pair the first short goes to offsetY and the second to offsetX, and both are
            // cast to signed shorts.
            this.offsetY[index] = (short)buffer.readUnsignedShort((byte)-119);
            this.offsetX[index] = (short)buffer.readUnsignedShort((byte)-116);
         }
      } else if(opcode == 41) {
         int count = buffer.readUnsignedByte((byte)-72);
         this.recolorFrom = new short[count];
         this.recolorTo = new short[count];

         for(int index = 0; index < count; ++index) {
            // In this pair order the target comes first, so recolorTo is filled before
            // recolorFrom.
            this.recolorTo[index] = (short)buffer.readUnsignedShort((byte)-113);
            this.recolorFrom[index] = (short)buffer.readUnsignedShort((byte)-115);
         }
      } else if(opcode >= 60 && opcode < 70) {
         // Opcode 60 writes slot 0, 61 writes slot 1, and so on. Opcodes not handled above read
         // nothing.
         this.slots[opcode - 60] = buffer.readUnsignedShort((byte)-114);
      }

      // With dummy 104 the divisor is 127 / 47 = 2, and -22 % 2 gives 0. For dummy from -69 to 23
      // the divisor is 0 and an ArithmeticException is thrown.
      int guard = -22 % ((dummy - -23) / 47);
   }

   final boolean isFullyLoaded(int start) {
      hasCount++;
      // A definition with no model ids counts as ready.
      if(this.ids == null) {
         return true;
      } else {
         boolean loaded = true;

         synchronized(this.fileCache.fallbackStore) {
            // Every id from start onward is checked with no early exit, so one missing file makes
            // the result false.
            for(int index = start; index < this.ids.length; ++index) {
               if(!this.fileCache.fallbackStore.isFileReady((byte)103, this.ids[index], 0)) {
                  loaded = false;
               }
            }

            return loaded;
         }
      }
   }

   final ModelData2 buildModel(boolean trap) {
      getCount++;
      if(this.ids == null) {
         return null;
      } else {
         ModelData2[] parts = new ModelData2[this.ids.length];

         synchronized(this.fileCache.fallbackStore) {
            for(int index = 0; index < this.ids.length; ++index) {
               parts[index] = ModelLoader4.load(this.fileCache.fallbackStore, this.ids[index], 0, 0);
            }
         }

         for(int index = 0; index < this.ids.length; ++index) {
            // Parts below model version 13 are scaled by 2 before merging.
            if(parts[index].modelVersion < 13) {
               parts[index].scaleVertices(2, (byte)69);
            }
         }

         if(trap) {
            this.readOpcode((ByteStream)null, 65, -76);
         }

         ModelData2 model;
         // The test means length equals 1; a single part is used as it is instead of being wrapped
         // in a merged model.
         if(~parts.length == -2) {
            model = parts[0];
         } else {
            model = new ModelData2(parts, parts.length);
         }

         if(model == null) {
            return null;
         } else {
            if(this.offsetY != null) {
               for(int index = 0; index < this.offsetY.length; ++index) {
                  // Each opcode 40 pair is passed to recolorFaces, in the order the pairs were
                  // read.
                  model.recolorFaces(this.offsetX[index], (byte)-62, this.offsetY[index]);
               }
            }

            if(this.recolorTo != null) {
               for(int index = 0; index < this.recolorTo.length; ++index) {
                  model.replaceTextureId(this.recolorFrom[index], this.recolorTo[index], true);
               }
            }

            return model;
         }
      }
   }

   final boolean isPartiallyLoaded(int check) {
      checkCount++;
      // Any check of -106 or above also overwrites the static sentinel with -42.
      if(check >= -106) {
         sentinel = -42;
      }

      boolean loaded = true;

      synchronized(this.fileCache.fallbackStore) {
         for(int index = 0; index < 5; ++index) {
            // Empty slots are skipped, so a definition with no slots reports true.
            if(this.slots[index] != -1 && !this.fileCache.fallbackStore.isFileReady((byte)76, this.slots[index], 0)) {
               loaded = false;
            }
         }

         return loaded;
      }
   }

   final void readOpcodes(boolean skip, ByteStream buffer) {
      // When skip is true nothing is read and readCount stays unchanged.
      if(skip) {
         return;
      }

      // opcode 0 ends the definition
      while(true) {
         int opcode = buffer.readUnsignedByte((byte)-82);
         if(opcode == 0) {
            break;
         }

         this.readOpcode(buffer, opcode, 104);
      }

      // readCount is counted only after a terminating 0 is read.
      readCount++;
   }

   final ModelData2 assembleModel(int guard) {
      buildCount++;
      ModelData2[] parts = new ModelData2[5];
      int count = 0;
      synchronized(this.fileCache.fallbackStore) {
         for(int slot = 0; slot < 5; ++slot) {
            // The complemented test means the slot is not -1. Filled slots are packed into the
            // front of parts, so count tells how many are set.
            if(~this.slots[slot] != 0) {
               parts[count++] = ModelLoader4.load(this.fileCache.fallbackStore, this.slots[slot], 0, 0);
            }
         }

         // When guard is 22 or less, fileCache is cleared after loading; the lock is still held on
         // the store obtained before.
         if(guard <= 22) {
            this.fileCache = null;
         }
      }

      for(int index = 0; index < 5; ++index) {
         // The null test is needed because the entries after count were never assigned.
         if(parts[index] != null && parts[index].modelVersion < 13) {
            parts[index].scaleVertices(2, (byte)22);
         }
      }

      ModelData2 model = new ModelData2(parts, count);
      if(this.offsetY != null) {
         for(int index = 0; index < this.offsetY.length; ++index) {
            model.recolorFaces(this.offsetX[index], (byte)-62, this.offsetY[index]);
         }
      }

      if(this.recolorTo != null) {
         for(int index = 0; index < this.recolorTo.length; ++index) {
            model.replaceTextureId(this.recolorFrom[index], this.recolorTo[index], true);
         }
      }

      return model;
   }

   public ModelSlot() {
   }
}
