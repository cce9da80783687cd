/**
 * Base for a widget placed from its TileSlot: draw counts the call, derives screen x and y from
 * the slot's source and owner, hands them to the subclass's setPosition and setBounds, then draws
 * text at the slot's centre through SpriteHolder.spriteCache. Subclasses supply the four abstract
 * members, and clearStatics drops the shared pool and context.
 */
abstract class AbstractWidget2 implements Interactive {
   /** The next world of WindowLocator.pendingJobs to ping. */
   static int nextJob;

   static int         drawCalls;
   static Canvas3      context;
   TileSlot        sprite;
   static TypeFactory   pool   = new TypeFactory(63, 3);
   static int spareD = 0;


   AbstractWidget2(TileSlot sprite) {
      this.sprite = sprite;
   }

   public static void clearStatics(int i) {
      // (i + 50) / 34 must be nonzero or this throws ArithmeticException, so i must be at least
      // -16 or at most -84.
      int guard = 2 / ((i - -50) / 34);
      pool = null;
      context = null;
   }

   public final void draw(boolean bool, byte check) {
      ++drawCalls;
      // The double minus adds originY to computeX's result; y below likewise adds depth.
      int x = this.sprite.source.computeX(ConfigEntry.limit, this.sprite.originX, '\uffff') - -this.sprite.originY;
      int y = this.sprite.owner.computeY(FixedHeight.height, -26620, this.sprite.width) - -this.sprite.depth;
      this.setPosition(127, x, y, bool);
      if(check > -13) {
         this.sprite = null;
      }

      this.setBounds(-86, bool, x, y);
      // The loading text, drawn at x + originX / 2 and y + 4 + width / 2.
      SpriteHolder.spriteCache.drawText(this.sprite.originX / 2 + x, -1, FailingOutputStream.tag, y - -4 + this.sprite.width / 2, this.sprite.height, -28812);
   }

   abstract void setBounds(int check, boolean enabled, int x, int y);

   abstract void setPosition(int check, int x, int y, boolean enabled);

   public abstract boolean hasFocus(int check);

   public abstract void setState(byte check);

   // The element calls of WidgetGroup, under this class's own names.
   public final boolean hasContent(int check) {
      return this.hasFocus(check);
   }

   public final void initViewport(byte check) {
      this.setState(check);
   }

   public final void updateViewport(boolean update, byte check) {
      this.draw(update, check);
   }
}
