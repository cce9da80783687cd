/**
 * A capsule: points closer than radius to the segment from (startX, startY) to (endX, endY).
 */
final class CapsuleRegion extends LinkedNode3 {
   int startX;
   int endX;
   int startY;
   boolean enabled = false;
   int radius;
   int endY;

   /**
    * Returns true only when (x, y) is strictly closer than radius to the nearest point of the
    * segment, so a point exactly radius away is outside; a disabled region rejects every point.
    */
   final boolean containsPoint(int x, int y) {
      if(!this.enabled) {
         return false;
      } else {
         int dx = this.endX - this.startX;
         int dy = this.endY - this.startY;
         int lenSq = dx * dx + dy * dy;
         // dot is the unnormalised projection of (point minus start) on the segment direction: 0
         // or less means the start is nearest, above lenSq means the end is nearest, and anything
         // between projects inside the segment.
         int dot = dx * x + dy * y - (dx * this.startX + dy * this.startY);
         if(dot <= 0) {
            int ex = this.startX - x;
            int ey = this.startY - y;
            if(ex * ex + ey * ey < this.radius * this.radius) {
               return true;
            } else {
               return false;
            }
         } else if(dot > lenSq) {
            int ex = this.endX - x;
            int ey = this.endY - y;
            if(ex * ex + ey * ey < this.radius * this.radius) {
               return true;
            } else {
               return false;
            }
         } else {
            // project onto the segment in 10-bit fixed point
            int ratio = (dot << 10) / lenSq;
            // Example: start (0,0), end (10,0), point (5,3) gives lenSq 100, dot 50, ratio 512, px
            // 0 and py -3, so the point is inside when radius exceeds 3.
            int px = this.startX + (dx * ratio >> 10) - x;
            int py = this.startY + (dy * ratio >> 10) - y;
            if(px * px + py * py < this.radius * this.radius) {
               return true;
            } else {
               return false;
            }
         }
      }
   }

   public CapsuleRegion() {
   }
}
