/*
 * Base for scene objects that hold an origin, an anchor height and a placement mask set once by
 * the constructor, plus static tables and references shared by all instances. Subclasses supply
 * getLayoutValue. The concrete instance methods here either return false or never return normally,
 * and clearStaticCaches drops every static reference.
 */
import java.awt.Canvas;

abstract class AbstractWidget extends AbstractScene {

   static SlotState[] hbaSlots = new SlotState[8];
   int originZ;
   int originY;
   static Canvas canvas;
   int fieldT;
   static int counterE = 0;
   static int counterJ = 0;
   static int counterN = 0;
   static GroupCache lastCursor;
   static TileGrid2[] slots;
   int anchorY;
   int placementMask;
   static int counterO = 0;
   int originX;
   static int counterU = 0;
   static int[] widthTable = new int[]{28, 35, 40, 44};
   int fieldG;
   static ResourceLoader2 lastMenu;

   /**
    * With check 0 it only counts and returns false. Any other check goes through copyRegion, which
    * always throws IllegalStateException, so false is not reached.
    */
   final boolean isVisible(int check) {
      ++counterU;
      if(check != 0) {
         this.copyRegion((AbstractScene)null, -65, (Canvas3)null, -81, -24, 23, false);
      }

      return false;
   }

   abstract int getLayoutValue(int value);

   /**
    * Reads one unsigned 16-bit value (0 to 65535) from the stream and wraps it in a new
    * ClientState. A check other than 44 also drops the shared slots array.
    */
   static final ClientState decodeHeaderPacket(ByteStream stream, int check) {
      ++counterE;
      int value = stream.readUnsignedShort((byte) -123);
      if(check != 44) {
         slots = null;
      }

      return new ClientState(value);
   }

   final void applyState(int check) {
      if(check < 118) {
         this.applyState(-48);
      }

      ++counterO;
      throw new IllegalStateException();
   }

   public static void clearStaticCaches(int check) {
      widthTable = null;
      hbaSlots = null;
      canvas = null;
      lastCursor = null;
      slots = null;
      if(check < 32) {
         widthTable = (int[])null;
      }

      lastMenu = null;
   }

   final void copyRegion(AbstractScene scene, int first, Canvas3 target, int second, int check, int third, boolean flag) {
      ++counterJ;
      if(check != -8763) {
         clearStaticCaches(-102);
      }

      throw new IllegalStateException();
   }

   AbstractWidget(int originX, int originY, int originZ, int anchorY, int fieldG, int fieldT, int placementMask) {
      this.originX = originX;
      this.placementMask = placementMask;
      this.originZ = originZ;
      this.fieldG = fieldG;
      this.originY = originY;
      this.fieldT = fieldT;
      this.anchorY = anchorY;
   }
}
