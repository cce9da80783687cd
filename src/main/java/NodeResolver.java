/*
 * Points at one object on a tile by plane, tileZ and tileX and resolves a renderer for it.
 * findRenderable picks one of four tile lookups by the kind that ConfigTable.typeKinds gives for
 * typeIndex, takes the renderer of the found object's parent and returns a copy of it.
 * rollRandomInt draws an evenly spread integer below a bound. tryShowVideoAd makes a browser call.
 */
import java.util.Random;

final class NodeResolver extends CacheNode2 {

   int tileX;
   int plane;
   int typeIndex;
   static int videoAdCount = 0;
   int tileZ;
   int tickOffset;
   int slotY;
   static int pendingTicks = 0;
   int slotX;
   int chunkOffset;
   int offsetB;
   int chunkIndex;
   int offsetA;
   int tileY;
   int slotZ;
   int angleA;
   int angleB;
   static int resolveCount = 0;
   static SoundMixer cachedRenderable;
   static Class cachedClass;
   static int rollCount = 0;
   // As a player's attached loc (ActorEntity.clipBox): the cycles from which it shows (limit) and
   // until which it stays (expiry), and its offset from the player in fine units.
   int limit;
   int expiry;
   int boxX;
   int boxY;
   int boxZ;

   // ActorEntity's name for findRenderable.
   final SceneRenderer buildModel(int flags, Canvas3 canvas, int check) {
      return findRenderable(flags, canvas, check);
   }

   /**
    * Kinds 0 to 3 look up the location model, the tile object, the object of class Disposable and
    * the scene object at this tile. A result counts only when it has the expected subtype and a
    * parent. Any other kind, a miss or a null renderer gives null; a found renderer is returned
    * only as its createCopy.
    */
   final SceneRenderer findRenderable(int index, Canvas3 canvas, int check) {
      int key = 17925;
      resolveCount++;
      int kind = ConfigTable.typeKinds[this.typeIndex];
      // rollRandomInt rejects a bound of -41 with IllegalArgumentException, so a check below 11
      // never gets past this call.
      if(check < 11) {
         rollRandomInt((byte)-111, -41, (Random)null);
      }

      SceneRenderer renderer = null;
      if(kind == 0) {
         ObjectEntry location = TileLayer.getLocationModel(this.plane, this.tileZ, this.tileX);
         if(location instanceof SpriteLayer) {
            SpriteLayer layer = (SpriteLayer)location;
            if(layer.parent != null) {
               renderer = ((Disposable)layer.parent).getRenderer(index, key, canvas);
            }
         }
      } else if(~kind == -2) {
         AbstractWidget tileObject = OverlayPanel.getTileObject(this.plane, this.tileZ, this.tileX);
         if(tileObject instanceof LocNode) {
            LocNode loc = (LocNode)tileObject;
            if(loc.parent != null) {
               renderer = ((Disposable)loc.parent).getRenderer(index, key, canvas);
            }
         }
      } else if(kind == 2) {
         // The "Disposable" Class object is looked up once and kept in cachedClass for later calls.
         AnimationFrame frame = WidgetFactory.findObject(this.plane, this.tileZ, this.tileX, cachedClass != null?cachedClass:(cachedClass = classForName("Disposable")));
         if(frame instanceof WidgetRenderer2) {
            WidgetRenderer2 widgetRenderer = (WidgetRenderer2)frame;
            if(widgetRenderer.parent != null) {
               renderer = ((Disposable)widgetRenderer.parent).getRenderer(index, 17925, canvas);
            }
         }
      } else if(kind == 3) {
         SceneBase scene = EntityRegistry.getObjectAt(this.plane, this.tileZ, this.tileX);
         if(scene instanceof GameViewport) {
            GameViewport viewport = (GameViewport)scene;
            if(viewport.parentNode != null) {
               renderer = ((Disposable)viewport.parentNode).getRenderer(index, key, canvas);
            }
         }
      }

      return renderer != null?renderer.createCopy((byte)0, index, true):null;
   }

   /**
    * A bound of 0 or below throws IllegalArgumentException. For a power of two, the unsigned
    * 32-bit draw times bound is shifted right by 32, since a long shift keeps its low six bits:
    * bound 8 and draw 0x80000000 give 4.
    */
   static final int rollRandomInt(byte check, int bound, Random random) {
      rollCount++;
      if(~bound >= -1) {
         throw new IllegalArgumentException();
      } else {
         if(WidgetRenderer.isPowerOfTwo(bound, (byte)-109)) {
            return (int)((0xffffffffL & (long)random.nextInt()) * (long)bound >> 444160416);
         } else {
            // Draws at or above limit are redrawn, so the count of accepted values is a multiple
            // of bound. For bound 3, 2^32 % 3 is 1 and limit wraps to Integer.MAX_VALUE, so only
            // that one value is rejected.
            int limit = Integer.MIN_VALUE - (int)(4294967296L % (long)bound);

            int value;
            do {
               value = random.nextInt();
            } while(~limit >= ~value);

            int guard = 98 % ((44 - check) / 51);
            return Rasterizer.hashIndex(bound, 100, value);
         }
      }
   }

   /**
    * Returns true only when check is 41, MenuEntry.ready is set and the browser call completes
    * without throwing.
    */
   static final boolean tryShowVideoAd(byte check) {
      if(check != 41) {
         return false;
      } else {
         ++videoAdCount;
         if(MenuEntry.ready) {
            try {
               BrowserScript.call(GameShell.applet, 10049, "showVideoAd");
               return true;
            } catch (Throwable ex) {
               ;
            }
         }

         return false;
      }
   }

   public NodeResolver() {}

   public static void clearCachedRenderable(int check) {
      cachedRenderable = null;
      if(check != Integer.MIN_VALUE) {
         tryShowVideoAd((byte)33);
      }

   }

   static Class classForName(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException ex) {
         throw new NoClassDefFoundError(ex.getMessage());
      }
   }
}
