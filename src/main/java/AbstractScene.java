/**
 * Abstract base for scenes whose subclasses move, copy, bind and resolve nodes and sprites against
 * a Canvas3; the class itself keeps only a shared GroupCache that clearSharedPool drops, plus a
 * static tile check.
 */
abstract class AbstractScene {
   static GroupCache sharedPool = null;
   static int slotIndex = 0;
   static int checkCount = 0;

   public AbstractScene() {
   }

   public static void clearSharedPool(int check) {
      byte dividend = 6;
      int guard = dividend / ((37 - check) / 32);
      sharedPool = null;
   }

   abstract boolean tryMove(int from, int to, int amount, Canvas3 canvas);

   abstract MatchTable resolveNode(Canvas3 canvas, byte check);

   abstract void bindNode(byte check, Canvas3 canvas);

   abstract void copyRegion(AbstractScene source, int offset, Canvas3 canvas, int x, int y, int size, boolean flag);

   abstract void applyState(int check);

   abstract boolean isVisible(int check);

   abstract AnimationState lookupSprite(byte check, Canvas3 canvas);

   static final boolean isPassable(int value, int flags, byte check) {
      if(check != 84) {
         isPassable(-93, -31, (byte)-65);
      }

      ++checkCount;
      // The single | evaluates isBlocked on every call; after that, flag bit 65536, then
      // checkFlags, then value & 55 being zero together with checkTile, each make the result true.
      return TileWalkChecker.isBlocked(value, flags, true) | (~(flags & 65536) != -1)?true:(IsaacRandom.checkFlags(value, flags, (byte)109)?true:((value & 55) == 0 && Layout.checkTile(-1, value, flags)?true:false));
   }
}
