/*
 * Uploads a pixel array as an OpenGL texture along with its mipmap chain, building each smaller
 * level by averaging 2x2 blocks of the level before. generateMipmaps checks the sizes and format,
 * then alternates two int arrays as source and destination while it halves the dimensions. The
 * static fields hold shared state; clearTextures always drops lastTexture and drops textureTarget
 * only for code 255.
 */
import jaggl.OpenGL;

final class MipmapGenerator {
   static ActorEntity lastTexture;
   static float scale;
   static Platform textureTarget;
   static int callCount;

   public static void clearTextures(int code) {
      lastTexture = null;
      if(code == 255) {
         textureTarget = null;
      }

   }

   static final void generateMipmaps(byte mode, int width, int internalFormat, int target, int type, int format, int height, int[] pixels) {
      int check = client.controlFlag;
      ++callCount;
      // ~width < -1 is width > 0. Only positive sizes must be powers of two, and 32993 is the only
      // pixel format accepted.
      if(~width < -1 && !WidgetRenderer.isPowerOfTwo(width, (byte)-124)) {
         throw new IllegalArgumentException("");
      } else if(height > 0 && !WidgetRenderer.isPowerOfTwo(height, (byte)-112)) {
         throw new IllegalArgumentException("");
      } else if(format != 32993) {
         throw new IllegalArgumentException("");
      } else {
         int level = 0;
         // The loop stops after uploading the level whose smaller side is 1: an 8x4 image uploads
         // 8x4, 4x2 and 2x1 as levels 0 to 2.
         int size = width < height?width:height;
         if(mode != 67) {
            scale = 1.4360183F;
         }

         // Java uses only the low five bits of an int shift count, so both large constants shift
         // by 1 and halve the size.
         int dstWidth = width >> -991722623;
         int dstHeight = height >> 1632940833;
         int[] src = pixels;
         int[] dst = new int[dstWidth * dstHeight];

         while(true) {
            OpenGL.glTexImage2Di(target, level, internalFormat, width, height, 0, format, type, src, 0);
            if(size <= 1) {
               return;
            }

            int dstIndex = 0;
            int srcIndex = 0;
            // nextRow indexes the second source row of each pair. After each output row both
            // indices advance by width to skip the row the other index has already read.
            int nextRow = srcIndex - -width;

            // each output pixel averages a 2x2 block of the previous level
            for(int row = 0; (check != 0 && row == 0) || row < dstHeight; ++row) {
               int col = 0;

               while(true) {
                  if((check == 0 || col != 0) && col >= dstWidth) {
                     nextRow += width;
                     srcIndex += width;
                     break;
                  }

                  int topLeft = src[srcIndex++];
                  int bottomLeft = src[nextRow++];
                  int topRight = src[srcIndex++];
                  int green = 255 & topLeft >> -355175832;
                  int bottomRight = src[nextRow++];
                  // Each 8-bit channel of the four pixels is summed, at most 1020, and shifted so
                  // that the sum divided by 4 lands back in that channel's byte; for the low
                  // channel, 1020 >> 2 gives 255.
                  dst[dstIndex++] = TileSlot2.combineFlags(TileSlot2.combineFlags(ViewportUpdater.bitAnd(green + (topRight >> -1850018744 & 255) + (bottomLeft >> 912577160 & 255) + (255 & bottomRight >> 1050344744) << 2138693318, 65280), TileSlot2.combineFlags(ViewportUpdater.bitAnd(((0xffc3a8 & topLeft) >> 1708473584) + ((0xff25dd & topRight) >> 1863157360) + (255 & bottomLeft >> 1981677040) + (bottomRight >> -1361018768 & 255), 1020) << 1243347054, ViewportUpdater.bitAnd((topLeft >> -1300955304 & 255) + (255 & topRight >> 1649309112) + (bottomLeft >> 1819771832 & 255) + (bottomRight >> 380926488 & 255) << -148407498, -16777216))), ViewportUpdater.bitAnd(1020, (255 & topLeft) + (255 & topRight) + (bottomLeft & 255) + (255 & bottomRight)) >> 628207810);
                  ++col;
               }
            }

            // The arrays swap roles, so the old source receives the next level. It is larger than
            // any later level, so no array is allocated after the first.
            int[] swap = dst;
            dst = src;
            height = dstHeight;
            src = swap;
            width = dstWidth;
            dstWidth >>= 1;
            ++level;
            dstHeight >>= 1;
            size >>= 1;
         }
      }
   }
}
