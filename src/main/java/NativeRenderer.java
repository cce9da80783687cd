/**
 * Wraps a text renderer whose drawing is done in native code. The constructor copies each sprite's
 * pixels, size and offsets into parallel arrays and hands them, with the toolkit and model, to the
 * native p. Each drawGlyph overload forwards to a native call: the clipped one goes through
 * renderPrimitive to T, and the unclipped one goes straight to q.
 */
final class NativeRenderer extends BaseRenderer implements Listener {
   /**
    * finalize queues this object only when this handle is non-zero.
    */
   long nativeid;

   private final native void p(NativeToolkit toolkit, SceneRenderer model, byte[][] pixels, int[] widths, int[] heights, int[] offsetsX, int[] offsetsY);

   NativeRenderer(NativeToolkit toolkit, SceneRenderer model, LoginFlags flags, IndexedSprite[] sprites, ColorTexture[] textures) {
      super(toolkit, flags);
      // Entry i of all five arrays describes sprites[i], so they share the sprites' order and
      // length.
      byte[][] pixels = new byte[sprites.length][];
      int[] widths = new int[sprites.length];
      int[] heights = new int[sprites.length];
      int[] offsetsX = new int[sprites.length];
      int[] offsetsY = new int[sprites.length];

      for(int i = 0; i < sprites.length; ++i) {
         pixels[i] = sprites[i].pixels;
         widths[i] = sprites[i].width;
         heights[i] = sprites[i].height;
         offsetsX[i] = sprites[i].offsetX;
         offsetsY[i] = sprites[i].offsetY;
      }

      this.p(toolkit, model, pixels, widths, heights, offsetsX, offsetsY);
   }

   protected final void finalize() {
      if(this.nativeid != 0L) {
         // The object is handed to CallbackQueue.submit rather than handled inside the finalizer
         // itself.
         CallbackQueue.submit((byte)89, this);
      }
   }

   public final native void H(boolean enabled);

   private final native void T(char c, int x, int y, int color, boolean shadow, ClipShape clip, int clipX, int clipY);

   final native void q(char c, int x, int y, int color, boolean shadow);

   final void renderPrimitive(char c, int x, int y, int color, boolean shadow, ClipShape clip, int clipX, int clipY) {
      this.T(c, x, y, color, shadow, clip, clipX, clipY);
   }

   final void drawGlyph(char c, int x, int y, int color, boolean shadow) {
      this.q(c, x, y, color, shadow);
   }

   final void drawGlyph(char c, int x, int y, int color, boolean shadow, ClipShape clip, int clipX, int clipY) {
      this.renderPrimitive(c, x, y, color, shadow, clip, clipX, clipY);
   }
}
