/**
 * Texture filter that outputs, for each texel of a row, the average of its red, green and blue
 * inputs; it also holds static pointer and renderer state, and applyParams applies a renderer type
 * and three view settings.
 */
final class SmoothFilter extends BaseTerrain {
   /** The pointer y last sent in the motion packet (MouseState.lastX is its x). */
   static int lastY = -1;
   static int blurCount = 0;
   static FileLoader cacheEntry;
   static FaultSentinel buffer = new FaultSentinel(3);
   static boolean loaded = false;
   static BaseRenderer source;
   static boolean dirty = false;
   static int renderCount = 0;
   static int lastIndex = -1;
   static int mode = 0;

   public SmoothFilter() {
      super(1, true);
   }

   public static void reset(int check) {
      source = null;
      cacheEntry = null;
      if(check < 88) {
         loaded = true;
      }

      buffer = null;
   }

   final int[] sampleRow(byte check, int row) {
      // While the flow flag is set, the first bound check is skipped.
      boolean skipBoundCheck = client.flowFlag != 0;
      ++blurCount;
      int[] output = monoRows.getRow(row, (byte)26);
      // The row is recomputed only when monoRows marks it dirty; otherwise the earlier result is
      // returned.
      if(monoRows.dirty) {
         int[][] inputs = this.getColorInput(0, 29, row);
         int[] red = inputs[0];
         int[] green = inputs[1];
         int[] blue = inputs[2];
         int column = 0;

         while(true) {
            if(!skipBoundCheck && column >= TextureSize.width) {
               break;
            }

            skipBoundCheck = false;
            // Integer division truncates: inputs 10, 11 and 13 give 34 / 3 = 11.
            output[column] = (blue[column] + (green[column] + red[column])) / 3;
            ++column;
         }
      }

      int guard = 6 % ((56 - check) / 41);
      return output;
   }

   /**
    * ~type != -1 means type is not 0: a nonzero type is saved to preferences and applied, while
    * type 0 clears the scene. The local entity changes only when check is above 103.
    */
   static final void applyParams(int check, int entityId, int value, boolean enabled, int defaultId) {
      ++renderCount;
      if(~RendererInfo.type != -1) {
         Preferences.instance.savedToolkit = RendererInfo.type;
         LevelSetting.apply(0, (byte)72);
         if(client.flowFlag != 0) {
            SceneCleaner.clear(64, false);
         }
      } else {
         SceneCleaner.clear(64, false);
      }

      ViewFlags.enabled = enabled;
      ViewParams.value = value;
      ModelState.defaultId = defaultId;
      if(check > 103) {
         EntityState.setLocalEntity(entityId);
      }
   }
}
