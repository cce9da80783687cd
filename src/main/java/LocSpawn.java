/**
 * Holds one placed location as plain fields, narrowed to byte or short where declared; the static
 * readTemplate decodes a PendingLoad from a ByteStream without touching any instance.
 */
final class LocSpawn {

   byte        layer;
   short       sizeX;
   int         tileX;
   short       offsetX;
   int         id;
   short       offsetY;
   static int   readCalls;
   int         tileY;
   int         rotation;
   static ActorUpdater sharedBuffer  = new ActorUpdater();
   int         depth;
   boolean     flipped;

   /**
    * Reads in order a string, an unsigned byte indexing SoundRegistry's list, one indexing the
    * default sprites, two unsigned shorts and two ints; with key 14049, key - 14047 is 2, matching
    * the second short read.
    */
   static final PendingLoad readTemplate(int key, ByteStream stream) {
      ++readCalls;
      String text = stream.readString(false);
      SoundTables tables = SoundRegistry.list(key ^ 0xffffc97f)[stream.readUnsignedByte((byte)-124)];
      LayoutNode layout = CacheUtil.getDefaultSprites(false)[stream.readUnsignedByte((byte)-100)];
      if(key != 14049) {
         readTemplate(-70, null);
      }

      int firstShort = stream.readUnsignedShort(key - 14047);
      int secondShort = stream.readUnsignedShort(2);
      int firstInt = stream.readInt(-78);
      int secondInt = stream.readInt(-126);
      return new PendingLoad(text, tables, layout, firstShort, secondShort, firstInt, secondInt);
   }

   public static void clearSharedBuffer(int i) {
      // (i + 13) / 42 must be nonzero or this throws ArithmeticException, so i must be at least 29
      // or at most -55.
      int guard = 14 % ((i - -13) / 42);
      sharedBuffer = null;
   }

   LocSpawn(int id, int tileX, int depth, int rotation, int offsetY, int offsetX, int sizeX, int spare, int layer, boolean spareFlag, boolean flipped, int tileY) {
      // The casts wrap out-of-range values, so layer 200 is stored as -56; spare and spareFlag are
      // not kept.
      this.layer = (byte)layer;
      this.tileY = tileY;
      this.depth = depth;
      this.tileX = tileX;
      this.sizeX = (short)sizeX;
      this.rotation = rotation;
      this.offsetX = (short)offsetX;
      this.flipped = flipped;
      this.offsetY = (short)offsetY;
      this.id = id;
   }
}
