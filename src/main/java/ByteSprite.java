/**
 * Wraps a byte array of pixels and adds static helpers: a colour lookup in TextureCache.colorGrid
 * that keeps only the low 24 bits, a range clamp, a bit test and a reset of the shared
 * activeScene.
 */
final class ByteSprite extends CacheNode2 {
   byte[] pixels;
   static int drawCount;
   static int clampCount;
   static ResourceCache7 activeScene;

   static final int getPixel(int arg0, int arg1) {
      return TextureCache.colorGrid != null ? 16777215 & TextureCache.colorGrid[arg0][arg1] : 0;
   }

   ByteSprite(byte[] arg0) {
      this.pixels = arg0;
   }

   static final int clamp(int arg0, int arg1, int arg2, int arg3) {
      if (arg3 != 16) {
         return -62;
      } else {
         ++clampCount;
         // The lower bound is tested first, then the upper one, so clamp(5, 0, 3, 16) returns 3; a
         // last argument other than 16 returns -62.
         if (~arg1 < ~arg0) {
            return arg1;
         } else {
            return arg2 >= arg0 ? arg0 : arg2;
         }
      }
   }

   static final boolean isFlagSet(int arg0, int arg1, int arg2) {
      if (arg2 < 54) {
         activeScene = null;
      }

      ++drawCount;
      return ~(16 & arg1) != -1;
   }

   public static void reset(int arg0) {
      if (arg0 != 0) {
         isFlagSet(81, 17, 103);
      }

      activeScene = null;
   }
}
