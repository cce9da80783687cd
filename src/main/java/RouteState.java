/**
 * Holds an index, a level, a title and a label; its static helpers map a value and a flag bit to a
 * byte, fetch the decoder for tileY, and move a tile's four-level stack down one level.
 */
class RouteState extends MapSceneLoader {
   int index;
   int level;
   static int callCount;
   String title;
   static LinkedNode cache;
   String label;
   static int lookupCount;

   static final byte checkFlags(int value, int flags, int check) {
      if (check != 19218) {
         return (byte)51;
      } else {
         ++callCount;
         // Only a value of 9 yields a nonzero result: 2 if bit 1 of flags is set, else 1; a check
         // other than 19218 returns 51.
         if (~value != -10) {
            return 0;
         } else {
            return (flags & 1) != 0 ? (byte)2 : (byte)1;
         }
      }
   }

   public static void clearCache(int arg0) {
      if (arg0 < 87) {
         shiftTileLayers(-105, -65);
      }

      cache = null;
   }

   final Settings.Decoder getSprite(int arg0) {
      ++lookupCount;
      return arg0 != 1 ? null : Settings.decoders[this.tileY];
   }

   RouteState() {
      this.index = -1;
   }

   // Moves every level of the tile one step down; the old bottom tile becomes the parent of the new one.
   static final void shiftTileLayers(int x, int y) {
      ChainNode bottom = ValueResolver.levelData[0][x][y];

      for(int i = 0; i < 3; ++i) {
         ChainNode tile = ValueResolver.levelData[i][x][y] = ValueResolver.levelData[i + 1][x][y];
         if (tile != null) {
            // kind, and the layerType of entities whose origin is exactly (x, y), drop by one to
            // match the new level.
            --tile.kind;

            for(LinkedNode node = tile.chainHead; node != null; node = node.next) {
               AnimationFrame frame = node.entity;
               if (frame.originY == x && frame.originX == y) {
                  --frame.layerType;
               }
            }
         }
      }

      // If level 1 was empty, a new ChainNode with typeByte 1 is placed on level 0 to hold the old
      // bottom as its parent; level 3 is emptied because its tile moved to level 2.
      if (ValueResolver.levelData[0][x][y] == null) {
         ValueResolver.levelData[0][x][y] = new ChainNode(0, x, y);
         ValueResolver.levelData[0][x][y].typeByte = 1;
      }

      ValueResolver.levelData[0][x][y].parent = bottom;
      ValueResolver.levelData[3][x][y] = null;
   }
}
