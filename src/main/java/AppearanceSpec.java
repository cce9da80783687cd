import java.awt.Component;
import java.lang.reflect.Constructor;

final class AppearanceSpec {
   short colorA;
   int sizeD;
   short widthF;
   boolean isHidden;
   static int counterA = 0;
   static int counterE = 0;
   byte styleJ;
   short styleK;
   static int counterI = 0;
   static IntCache sharedCache = new IntCache(65, 6);
   static int counterL = 0;
   byte colorB;
   static int counterO = 0;
   static Class cachedComponentClass;
   static int counterM = 0;
   /**
    * The colours a player's five recoloured body parts may take (the appearance's colour indices
    * pick one each; VboBuffer.keyTable holds the colours they replace). No file holds the
    * palettes, so each part keeps its own colour alone: this project's placeholder.
    */
   static short[][] palette = {{6798}, {8741}, {25238}, {4626}, {4550}};

   /**
    * The copy keeps every stored field of this one except sizeD, which becomes size.
    */
   final AppearanceSpec copyWith(int third, boolean redraw, int fourth, int size, int second) {
      ++counterE;
      if(redraw) {
         drawSprite((ObjectDefinition)null, true, -20, 77);
      }

      return new AppearanceSpec(size, second, third, fourth, this.colorA, this.widthF, this.styleK, this.colorB, this.styleJ, this.isHidden);
   }

   /**
    * Stores each point both as given and as a grid tile, shifted by SceneConfig.tileShift; with 7 bits, x
    * 300 lands in tile 2. PanelCounter.count must be below the length of ChatHandler.panels.
    */
   static final void queueRecord(int type, int startX, int startY, int endX, int endY, int data, int flags) {
      SceneState2 record = new SceneState2();
      record.minTileX = startX >> SceneConfig.tileShift;
      record.maxTileX = startY >> SceneConfig.tileShift;
      record.minTileZ = endX >> SceneConfig.tileShift;
      record.maxTileZ = endY >> SceneConfig.tileShift;
      record.type = type;
      record.minX = startX;
      record.maxX = startY;
      record.minZ = endX;
      record.maxZ = endY;
      record.minY = data;
      record.maxY = flags;
      ChatHandler.panels[PanelCounter.count++] = record;
   }

   static final void drawSprite(ObjectDefinition frame, boolean skip, int x, int y) {
      ++counterM;
      // The sprite is fetched before skip is tested, so frame must be non-null even when skip is
      // set.
      ClipShape sprite = frame.buildModel(LocationSpawn.activeRenderer, 8);
      if(skip) {
         return;
      }

      if(sprite != null) {
         LocationSpawn.activeRenderer.setClip(x, y, x - -frame.ruleIndex, frame.brightness + y);
         if(~InputState3.mode > -4) {
            // Java masks the shift to five bits, so the negated camera angle is kept to 14 bits
            // and shifted left by 2. An angle of 1000 gives 15384, then 61536. The sprite turns
            // about its centre.
            SplatSprite.sprite.drawRotated((float)x + (float)frame.ruleIndex / 2.0F, (float)y + (float)frame.brightness / 2.0F, 4096, (16383 & (int)(-RenderCacheEntry.fade)) << 1594400034, sprite, x, y);
         } else {
            LocationSpawn.activeRenderer.blit(-16777216, sprite, x, y);
         }
      }

   }

   static final void playIcon(int id, boolean skip) {
      ++counterL;
      if(skip) {
         return;
      }

      // a script's text for the component: the server's queued text change (type 3) to it is dropped
      ClipBoundsY.cancel(id, 3);
   }

   static final void setMouseTarget(int target, boolean flag) {
      MenuManager.target = target;
      ++counterA;
      MessageDispatcher.current.update(flag);
   }

   static final MouseInput createCanvasWrapper(boolean flag, Component component, byte check) {
      ++counterI;

      try {
         // Any failure, including a missing "hn" class or constructor, returns the fallback hook
         // whatever check is. Only after a successful lookup does a check other than -10 give
         // null.
         Constructor constructor = Class.forName("hn").getDeclaredConstructor(new Class[]{cachedComponentClass != null?cachedComponentClass:(cachedComponentClass = classForName("java.awt.Component")), Boolean.TYPE});
         if(check != -10) {
            return null;
         }

         return (MouseInput)constructor.newInstance(new Object[]{component, new Boolean(flag)});
      } catch (Throwable ex) {
         return new MouseHandler(component, flag);
      }
   }

   public static void releaseCache(byte check) {
      sharedCache = null;
      // Throws ArithmeticException for a check from -25 to 89. This happens after sharedCache is
      // cleared but before palette is.
      int guard = -58 % ((check - 32) / 58);
      palette = null;
   }

   /**
    * The narrowing casts wrap out-of-range values; colorB 200 is stored as -56.
    */
   AppearanceSpec(int size, int second, int third, int fourth, int colorA, int widthF, int styleK, int colorB, int styleJ, boolean hidden) {
      this.styleJ = (byte)styleJ;
      this.widthF = (short)widthF;
      this.colorA = (short)colorA;
      this.sizeD = size;
      this.colorB = (byte)colorB;
      this.isHidden = hidden;
      this.styleK = (short)styleK;
   }

   static Class classForName(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException ex) {
         throw new NoClassDefFoundError(ex.getMessage());
      }
   }
}
