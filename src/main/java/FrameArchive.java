/**
 * Checks a packed archive index against a checksum and an optional 64-byte digest, then decodes it
 * into tables indexed by group id. The constructor runs the checks first and only then calls
 * parse. parse reads a format byte, an optional version, flags and delta-coded group ids, then
 * fills parallel arrays in a fixed order: optional named values, originX, optional keys, heights,
 * child counts, child ids, and optional per-child values. Arrays are sized by the largest id plus
 * one, so ids not listed keep zeros or null. The static caches and counters are shared by every
 * instance.
 */
final class FrameArchive {
   int entryCount;
   int[] entryIds;
   int[] widths;
   int[] heights;
   int[][] offsets;
   int[] counts;
   int groupCount;
   int[][] frames;
   byte[][] keys;
   private byte[] data;
   int checksum;
   FrameSet[] frameLists;
   int[] extras;
   FrameSet colorSet;
   int[] originX;
   int version;
   static IntCache largeCache;
   static IntCache smallCache;
   static int createCount;
   static int parseCount;
   static int instanceCount;

   private void parse(byte[] packed, int guard) {
      parseCount++;
      // The packed bytes are decoded before reading; the first byte is the format.
      ByteStream buffer = new ByteStream(SoundFilter.decode((byte)72, packed));
      int format = buffer.readUnsignedByte((byte)-74);
      // The two complemented tests accept only format 5 or 6; any other format falls to the throw
      // at the end. Format 5 has no version field.
      if(~format <= -6 && ~format >= -7) {
         if(format < 6) {
            this.version = 0;
         } else {
            this.version = buffer.readInt(-116);
         }

         int flags = buffer.readUnsignedByte((byte)-115);
         boolean named = (1 & flags) != 0;
         this.entryCount = buffer.readUnsignedShort((byte)-124);
         // Bit 0 of the flags enables the named int tables and bit 1 enables the 64-byte keys.
         boolean hasKeys = ~(flags & 2) != -1;
         int lastId = 0;
         this.entryIds = new int[this.entryCount];
         int maxId = -1;
         // The constructor passes 45, so parsing continues; a guard of 14 or less leaves only
         // entryIds allocated, and every entry is still zero.
         if(guard <= 14) {
            return;
         }

         // entry ids are stored as deltas
         for(int index = 0; index < this.entryCount; ++index) {
            // Each id is the running sum of the deltas, so deltas 3, 2, 5 give ids 3, 5, 10, a
            // maxId of 10 and a groupCount of 11.
            this.entryIds[index] = lastId += buffer.readUnsignedShort((byte)-116);
            if(~this.entryIds[index] < ~maxId) {
               maxId = this.entryIds[index];
            }
         }

         this.groupCount = maxId + 1;
         this.counts = new int[this.groupCount];
         this.widths = new int[this.groupCount];
         this.offsets = new int[this.groupCount][];
         if(hasKeys) {
            this.keys = new byte[this.groupCount][];
         }

         this.originX = new int[this.groupCount];
         this.heights = new int[this.groupCount];
         if(named) {
            this.extras = new int[this.groupCount];

            // Ids that never appear keep -1, which marks them as absent.
            for(int index = 0; ~index > ~this.groupCount; ++index) {
               this.extras[index] = -1;
            }

            for(int index = 0; index < this.entryCount; ++index) {
               this.extras[this.entryIds[index]] = buffer.readInt(-117);
            }

            this.colorSet = new FrameSet(this.extras);
         }

         for(int index = 0; index < this.entryCount; ++index) {
            this.originX[this.entryIds[index]] = buffer.readInt(-119);
         }

         if(hasKeys) {
            for(int index = 0; index < this.entryCount; ++index) {
               // Each listed group gets its own 64-byte array filled from the stream.
               byte[] key = new byte[64];
               buffer.readBytes(8, 0, key.length, key);
               this.keys[this.entryIds[index]] = key;
            }
         }

         for(int index = 0; index < this.entryCount; ++index) {
            this.heights[this.entryIds[index]] = buffer.readInt(-117);
         }

         for(int index = 0; index < this.entryCount; ++index) {
            // widths[id] is the number of child entries stored for the group, and it sizes the
            // loop below.
            this.widths[this.entryIds[index]] = buffer.readUnsignedShort((byte)-116);
         }

         for(int index = 0; index < this.entryCount; ++index) {
            int id = this.entryIds[index];
            int lastChild = 0;
            int size = this.widths[id];
            this.offsets[id] = new int[size];
            int maxChild = -1;

            for(int child = 0; child < size; ++child) {
               // Child ids are also delta coded: deltas 0, 2, 1 give children 0, 2, 3, a maxChild
               // of 3 and a count of 4.
               this.offsets[id][child] = lastChild += buffer.readUnsignedShort((byte)-114);
               if(~maxChild > ~lastChild) {
                  maxChild = lastChild;
               }
            }

            this.counts[id] = maxChild - -1;
            // contiguous child ids need no lookup table
            if(~(maxChild + 1) == ~size) {
               this.offsets[id] = null;
            }
         }

         if(named) {
            this.frames = new int[1 + maxId][];
            this.frameLists = new FrameSet[maxId + 1];

            for(int index = 0; index < this.entryCount; ++index) {
               int id = this.entryIds[index];
               int size = this.widths[id];
               // The array has one slot per child id up to the maximum; ids with no entry keep -1,
               // for example slot 1 in the 0, 2, 3 case.
               this.frames[id] = new int[this.counts[id]];

               for(int child = 0; child < this.counts[id]; ++child) {
                  this.frames[id][child] = -1;
               }

               for(int child = 0; child < size; ++child) {
                  this.frames[id][this.offsets[id] == null?child:this.offsets[id][child]] = buffer.readInt(-108);
               }

               this.frameLists[id] = new FrameSet(this.frames[id]);
            }
         }
      } else {
         throw new RuntimeException();
      }
   }

   static final FrameHolder createSprite(int guard, int id) {
      // Any guard of -48 or more also drops the large cache.
      if(guard >= -48) {
         largeCache = null;
      }

      createCount++;
      return new FrameHolder(id, false);
   }

   FrameArchive(byte[] packed, int expectedChecksum, byte[] expectedDigest) {
      // The checksum covers the whole packed array and is kept in the field even when it matches.
      this.checksum = Checksums.compute(packed, (byte)-99, packed.length);
      if(this.checksum != expectedChecksum) {
         throw new RuntimeException();
      } else {
         if(expectedDigest != null) {
            // A supplied digest must be exactly 64 bytes. It is compared byte by byte with the
            // digest computed over the packed data, which stays in data.
            if(~expectedDigest.length != -65) {
               throw new RuntimeException();
            }

            this.data = WorldView.digest((byte)0, packed.length, 0, packed);

            for(int index = 0; ~index > -65; ++index) {
               if(expectedDigest[index] != this.data[index]) {
                  throw new RuntimeException();
               }
            }
         }

         // 45 is above the guard limit in parse, so the full index is decoded.
         this.parse(packed, 45);
      }
   }

   public static void clearCaches(int check) {
      // Only a check of 0 clears the caches; any other value leaves them as they are.
      if(check == 0) {
         smallCache = null;
         largeCache = null;
      }
   }

   static {
      smallCache = new IntCache(25, 3);
      largeCache = new IntCache(78, 6);
      createCount = 0;
      parseCount = 0;
      instanceCount = 0;
   }
}
