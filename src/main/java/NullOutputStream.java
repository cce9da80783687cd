/*
 * An OutputStream whose write(int) counts the call and always throws IOException, with static
 * helpers that drop a shared texture array and pass a renderer's settings on to an animation
 * state.
 */
import java.io.IOException;
import java.io.OutputStream;

final class NullOutputStream extends OutputStream {
   static int writeCount;
   static int drawCount;
   static ColorTexture[] cacheArray;

   public static void clearCache(int arg0) {
      if (arg0 <= 20) {
         return;
      }

      cacheArray = null;
   }

   public final void write(int arg0) throws IOException {
      ++writeCount;
      throw new IOException();
   }

   static final void draw(int arg0, int arg1, int arg2, SceneRenderer arg3, AnimationState arg4, int arg5) {
      int i = 117 % ((-11 - arg1) / 50);
      ++drawCount;
      // Nothing happens for a null renderer; arg4 is only used when one is given.
      if (arg3 != null) {
         arg4.apply(arg3.getMode(), arg3.getCount(), arg3.getSceneHeight(), arg0, arg5, arg3.getDepth(), 11328, arg3.getZoom(), arg2, arg3.getRotation(), arg3.getCycle());
      }
   }
}
