/**
 * A layer entry at (x, y, z) that forwards sprite lookup to its parent entry. Its other
 * ObjectEntry and Disposable methods do no drawing: they bump a per-method hit counter and return
 * false, 0 or null where they return a value. A guard other than the expected one makes several of
 * them clear shared static tables or the parent link, and some calls chain, such as applyEffect to
 * isVisible to isReady to bindNode. renderFrame is a static helper that draws either the panel or
 * the blend pass.
 */
final class SpriteLayer extends ObjectEntry implements Disposable {
   ObjectEntry parent;
   static boolean[][] tileFlags;
   static int hitsA;
   static int hitsB;
   static int hitsE;
   static int hitsF;
   static int hitsH;
   static int hitsN;
   static int hitsO;
   static int hitsP;
   static int hitsR;
   static int hitsS;
   static int hitsT;
   static int hitsU;
   static int hitsV;
   static int hitsW;
   static int hitsX;
   static int hitsY;
   static ColorTexture clipShape;
   static int[][] rowMap;
   static long stamp;
   static int hitsZ;

   public final boolean isReady(boolean flag) {
      ++hitsS;
      if (flag) {
         // Guard 8 is below 91, so isReady(true) ends up nulling tileFlags, which is shared by
         // every layer.
         this.bindNode((byte)8, (Canvas3)null);
      }

      return false;
   }

   final void bindNode(byte guard, Canvas3 toolkit) {
      ++hitsP;
      if (guard < 91) {
         tileFlags = (boolean[][])null;
      }

   }

   final boolean tryMove(int x, int y, int guard, Canvas3 toolkit) {
      if (guard < 117) {
         clipShape = (ColorTexture)null;
      }

      ++hitsY;
      return false;
   }

   public final void setSource(int guard, Canvas3 toolkit) {
      ++hitsX;
      if (guard != -20929) {
         tileFlags = (boolean[][])null;
      }
   }

   final AnimationState lookupSprite(byte guard, Canvas3 toolkit) {
      ++hitsU;
      // Guards of 121 or more delegate with 127, so parent must then be non-null; getConfig with
      // any guard but 20377 nulls it.
      return guard < 121 ? null : this.parent.lookupSprite((byte)127, toolkit);
   }

   public final int getType(byte guard) {
      ++hitsN;
      if (guard <= 35) {
         // setEnabled(true) only counts; it clears tileFlags only when passed false.
         this.setEnabled(true);
      }

      return 0;
   }

   final MatchTable resolveNode(Canvas3 toolkit, byte guard) {
      ++hitsW;
      if (guard > -47) {
         tileFlags = (boolean[][])null;
      }

      return null;
   }

   final void copyRegion(AbstractScene target, int x, Canvas3 toolkit, int y, int guard, int z, boolean flag) {
      if (guard != -8763) {
         return;
      }

      ++hitsR;
   }

   // Disposable's names for applyEffect and setSource.
   public final void precompute(int check, Canvas3 toolkit) {
      applyEffect(check, toolkit);
   }

   public final void release(int check, Canvas3 toolkit) {
      setSource(check, toolkit);
   }

   public final void applyEffect(int guard, Canvas3 toolkit) {
      if (guard != 27921) {
         // -45 is nonzero, so this runs isVisible, then isReady(true), then bindNode(8), which
         // nulls tileFlags.
         this.isVisible(-45);
      }

      ++hitsZ;
   }

   final boolean isVisible(int guard) {
      ++hitsA;
      if (guard != 0) {
         this.isReady(true);
      }

      return false;
   }

   public final int getId(int guard) {
      ++hitsH;
      if (guard != -5582) {
         stamp = 126L;
      }

      return 0;
   }

   public final int getConfig(int guard) {
      if (guard != 20377) {
         this.parent = (ObjectEntry)null;
      }

      ++hitsF;
      return 0;
   }

   public final SceneRenderer getRenderer(int x, int guard, Canvas3 toolkit) {
      ++hitsO;
      if (guard != 17925) {
         rowMap = (int[][])null;
      }

      return null;
   }

   final void applyState(int guard) {
      if (guard < 118) {
         // -12 is not above -47, so resolveNode here only counts and leaves tileFlags set.
         this.resolveNode((Canvas3)null, (byte)-12);
      }

      ++hitsT;
   }

   public static void resetAll(byte guard) {
      clipShape = (ColorTexture)null;
      // Only clipShape is cleared before this check; for guard -75 to 1, (guard + 37) / 39 is
      // zero, so the division throws and tileFlags and rowMap stay set.
      int i = 54 % ((guard - -37) / 39);
      tileFlags = (boolean[][])null;
      rowMap = (int[][])null;
   }

   // ReleasableModel's name for setEnabled.
   public final void release(boolean keep) {
      setEnabled(keep);
   }

   public final void setEnabled(boolean keep) {
      ++hitsE;
      if (!keep) {
         tileFlags = (boolean[][])null;
      }

   }

   SpriteLayer(int format, int mode, int x, int y, int z, ObjectEntry parent) {
      super(x, y, z, VertexBuffer.getSwizzle(format, (byte)56, mode));
      this.parent = parent;
   }

   static final void renderFrame(Canvas3 toolkit, int guard) {
      // Guard from -85 to -3 makes (guard + 44) / 42 zero, so the division throws before anything
      // is drawn.
      int i = 46 % ((guard - -44) / 42);
      if (ConfigFlags.usePanel) {
         RenderPipeline.drawPanel(toolkit, 255);
         // With the panel shown, Blender.draw also runs only when client.controlFlag is nonzero;
         // without the panel it runs alone.
         if (client.controlFlag != 0) {
            Blender.draw(toolkit, 64);
         }
      } else {
         Blender.draw(toolkit, 64);
      }

      ++hitsV;
   }

   static {
      // 15 rows of 13 flags each; rows 0 and 13 are all false, rows 12 and 14 all true.
      tileFlags = new boolean[][]{
         new boolean[13],
         {false, false, true, true, true, true, true, false, false, false, false, false, true},
         {true, true, true, true, true, true, false, false, false, false, false, false, false},
         {true, true, true, false, false, true, true, true, false, false, false, false, false},
         {true, false, false, false, false, true, true, true, false, false, false, false, false},
         {false, false, true, true, true, true, false, false, false, false, false, false, false},
         {false, true, true, true, true, true, false, false, false, false, false, false, true},
         {false, true, true, true, true, true, true, true, false, false, false, false, true},
         {true, true, false, false, false, false, false, true, false, false, false, false, false},
         {true, true, true, true, true, false, false, false, true, true, false, false, false},
         {true, false, false, false, true, true, true, true, true, true, false, false, false},
         {true, false, true, true, true, true, true, true, false, false, true, true, false},
         {true, true, true, true, true, true, true, true, true, true, true, true, true},
         new boolean[13],
         {true, true, true, true, true, true, true, true, true, true, true, true, true}};
      // 13 rows of 3 to 6 entries, with values from 1 to 12.
      rowMap = new int[][]{{12, 12, 12, 12}, {12, 12, 12, 12}, {5, 5, 5}, {5, 5, 5}, {5, 5, 5}, {5, 5, 5}, {12, 12, 12, 12, 12, 12}, {1, 1, 1, 7}, {1, 1, 7, 1}, {8, 9, 9, 8, 8, 9}, {8, 8, 9, 8, 9, 9}, {10, 10, 11, 11, 11, 10}, {12, 12, 12, 12}};
   }
}
