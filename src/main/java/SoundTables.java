/**
 * Holds static audio tables and queues, plus small raster and layout helpers. mixRange fills bands
 * of RasterState.rows, and lookupPixel reads an unsigned 16-bit scratch value. computeLevel turns
 * a size into an offset for three static instances used as start, end and centre alignment.
 * releaseTables drops the static references, keeping the buffer, queue and instruments when asked.
 */
final class SoundTables {
   /** Whether TerrainShader raises small light values of shaped locs to 5. */
   static boolean enforceMinSize;
   static void mixRange(int step, byte marker, int base, int span, int start, int target, int stop) {
      int guard = client.flowGuard;
      ++mixCount;
      // With start 10, span 2 and stop 20, rows 10-11 and 19-20 each get one fillArray call over
      // target and base. Rows 12-18 get two calls each, one paired with base+span and one with
      // target-span.
      int limit = -span + stop;
      int end = span + start;

      for(int rowIndex = start; ~end < ~rowIndex || (guard != 0 && rowIndex == start); ++rowIndex) {
         AbstractPacketCodec.fillArray(target, base, false, step, RasterState.rows[rowIndex]);
      }

      int offset = target + -span;
      int srcRow = base + span;

      for(int col = stop; col > limit || (guard != 0 && col == stop); --col) {
         AbstractPacketCodec.fillArray(target, base, false, step, RasterState.rows[col]);
      }

      if (marker != -113) {
         releaseTables(true);
      }

      for(int row = end; limit >= row || (guard != 0 && row == end); ++row) {
         int[] pixels = RasterState.rows[row];
         AbstractPacketCodec.fillArray(srcRow, base, false, step, pixels);
         AbstractPacketCodec.fillArray(target, offset, false, step, pixels);
      }

   }

   static final int lookupPixel(int x, int y) {
      // The char mask reads the stored short as unsigned, 0 to 65535, and a missing array gives 0.
      return SceneRenderer.scratchShorts != null ? SceneRenderer.scratchShorts[x][y] & '\uffff' : 0;
   }

   final int computeLevel(int value, int offset, int mode) {
      // Only mode 0xffff computes a result, with limit the larger of value and cullMode. With
      // limit 100 and offset 40, end alignment gives 60, centre gives 30 and start gives 0.
      if (mode != '\uffff') {
         return -125;
      } else {
         ++callCount;
         int limit = TileRenderer3.cullMode <= value ? value : TileRenderer3.cullMode;
         if (EntityRegistry.alignStart == this) {
            return 0;
         } else {
            return this == ActorState.alignEnd ? limit - offset : (this == NameHasher.alignCenter ? (-offset + limit) / 2 : 0);
         }
      }
   }

   // AbstractWidget2's name for computeLevel: x of an element of this horizontal alignment.
   final int computeX(int value, int offset, int mode) {
      return computeLevel(value, offset, mode);
   }

   static LoadStage[] instruments;
   static Sentinel buffer;
   static boolean enabled;
   public static void releaseTables(boolean keepBuffers) {
      // flags is cleared whatever keepBuffers is.
      flags = null;
      if (keepBuffers) {
         return;
      } else {
         buffer = null;
         queue = null;
         instruments = null;
      }
   }

   public SoundTables() {
   }

   public String toString() {
      ++lookupCount;
      throw new IllegalStateException();
   }

   static int mixCount;
   static int callCount;
   static int lookupCount;
   static {
      flags = new boolean[][]{new boolean[4], {false, true, true, false}, {true, false, true, false}, {true, false, true, false}, {false, false, true, false}, {false, false, true, false}, {true, false, true, false}, {true, false, false, true}, {true, false, false, true}, {true, true, false, false}, new boolean[4], {false, true, false, true}, new boolean[4]};
      queue = new ActorUpdater();
      enabled = false;
      buffer = new Sentinel(1);
   }

   static boolean[][] flags;
   static int spareCount;
   static ActorUpdater queue;
   static volatile boolean ready = true;
}
