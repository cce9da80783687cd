/**
 * Builds the noise textures for landscape detail from BaseNoise.data and DetailNoise.data. If the
 * toolkit offers volume textures and can create one in CacheEntry.luminanceAlphaFormat, each noise
 * source becomes a single 128×16×128 volume. Otherwise each source is cut into sixteen 128×128
 * sprites. If even those can't be made, nothing is built. isLoaded(72) checks whichever set the
 * chosen path fills, and fillRows is an unrelated static helper that draws a rectangle outline
 * into RasterState.rows.
 */
final class LandscapeLoader {
	/** The connect count that ResourceCache6.initConnection restores to SocketConnector.connectCount. */
	static int storedConnectCount;

   /**
    * Sixteen sprites cut from DetailNoise.data on the 2D path; null on the volume path.
    */
   private TextureObject[] sections;
   /**
    * Sixteen sprites from BaseNoise.data on the 2D path; isLoaded tests it when usesAlternate is
    * false.
    */
   TextureObject[] sectionsAlt;
   /**
    * Volume from BaseNoise.data on the volume path; isLoaded tests it when usesAlternate is true.
    */
   TextureResource overlayBlock;
   /** The detail layers' volume, as sections holds them flat. */
   TextureResource detailBlock;
   static int fillCount;
   /**
    * True only when the toolkit reports volume textures and can create one in the luminance-alpha
    * format; picks which set the constructor builds.
    */
   boolean usesAlternate;
   static IntCache tileCache = new IntCache(72, 10);
   /** Outgoing: the window gained (1) or lost (0) focus. */
   static TypeFactory focusPacket = new TypeFactory(76, 1);
   /** Frames left before another camera packet may go out. */
   static int cameraCooldown;
   static int[] tileIndices;
   static int checkCount;
   static int spareValue;
   static boolean active = false;

   static {
      tileIndices = new int[6];
   }

   final boolean isLoaded(int arg0) {
      // Any selector other than 72 reports loaded without checking anything.
      if (arg0 != 72) {
         return true;
      }
      checkCount++;
      if (!usesAlternate) {
         if (sectionsAlt == null) {
            return false;
         }
         return true;
      }
      if (overlayBlock == null) {
         return false;
      }
      return true;
   }

   // Fills the first and last rows, then sets both edge columns of the rows between.
   static final void fillRows(int arg0, int arg1, boolean arg2, int arg3, int arg4, int arg5) {
      boolean wh = client.controlFlag != 0;
      // The post-increment fills the top row and leaves arg1 on the next row. The post-decrement
      // below does the same for the bottom row, so the loop touches only rows strictly between.
      AbstractPacketCodec.fillArray(arg5, arg0, arg2, arg4, RasterState.rows[arg1++]);
      fillCount++;
      AbstractPacketCodec.fillArray(arg5, arg0, arg2, arg4, RasterState.rows[arg3--]);
      int row = arg1;
      boolean check = !wh;
      while (true) {
         if (check) {
            // ~a > ~b is a < b, so the loop stops once row passes arg3. Top 10 and bottom 14 fill
            // rows 10 and 14 and set columns arg5 and arg0 on rows 11 to 13. Equal top and bottom
            // fill that one row twice and skip the loop.
            if (~arg3 > ~row) {
               return;
            }
            check = false;
            continue;
         }
         int[] line = RasterState.rows[row];
         line[arg5] = arg4;
         line[arg0] = arg4;
         row++;
         check = true;
      }
   }

   public static void clearStatics(int arg0) {
      tileCache = null;
      if (arg0 != 128) {
         clearStatics(-99);
      }
      tileIndices = null;
   }

   LandscapeLoader(RenderContext2 toolkit) {
      boolean wh = client.controlFlag != 0;
      sectionsAlt = null;
      sections = null;
      overlayBlock = null;
      usesAlternate = toolkit.volumeTextures;
      // A toolkit that advertises volume textures but can't make one in this format drops to the
      // 2D path.
      if (usesAlternate && !toolkit.canCreateVolume(CacheEntry.luminanceAlphaFormat, 59, TextureFormat.defaultFormat)) {
         usesAlternate = false;
      }
      // With 2D textures also unavailable, every texture field stays null and isLoaded(72) reports
      // false.
      if (!usesAlternate && !toolkit.canCreateTexture(CacheEntry.luminanceAlphaFormat, TextureFormat.defaultFormat, true)) {
         return;
      }
      TextureSetup.prepare(-98);
      if (!usesAlternate) {
         sectionsAlt = new TextureObject[16];
         int index = 0;
         boolean check = !wh;
         while (true) {
            if (check) {
               if (~index <= -17) {
                  break;
               }
               check = false;
               continue;
            }
            // Layer i starts at byte 32768·i and spans 32768 bytes, which is 128×128 texels at two
            // bytes each; layer 3 starts at 98304.
            byte[] data = ArrayUtil.slice(256 * (index * 128), 32768, BaseNoise.data, (byte) 50);
            sectionsAlt[index] = toolkit.createIndexedSprite((byte) 55, 128, data, 128, true, CacheEntry.luminanceAlphaFormat);
            index++;
            check = true;
         }
         sections = new TextureObject[16];
         int layer = 0;
         boolean layerCheck = !wh;
         while (true) {
            if (layerCheck) {
               if (layer >= 16) {
                  // Returning here keeps the 2D path from also building the volumes below.
                  return;
               }
               layerCheck = false;
               continue;
            }
            byte[] data = ArrayUtil.slice(256 * (128 * layer), 32768, DetailNoise.data, (byte) 50);
            sections[layer] = toolkit.createIndexedSprite((byte) 55, 128, data, 128, true, CacheEntry.luminanceAlphaFormat);
            layer++;
            layerCheck = true;
         }
      }
      // The whole array goes through NoiseUtil.expand and is uploaded as one volume, not sliced.
      byte[] data = NoiseUtil.expand(true, BaseNoise.data, false);
      overlayBlock = toolkit.createVolumeTexture(128, 16, 128, CacheEntry.luminanceAlphaFormat, data, 88);
      byte[] detail = NoiseUtil.expand(true, DetailNoise.data, false);
      detailBlock = toolkit.createVolumeTexture(128, 16, 128, CacheEntry.luminanceAlphaFormat, detail, 58);
   }

}
