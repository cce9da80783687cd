/**
 * A TileSlot with extra sizeX and sizeY, plus static helpers: lookupResult returns
 * TileLookup.defaultType, clearNodeSlots empties both slots of one ValueResolver.levelData entry,
 * and foldAccent reduces accented Latin-1 letters to ASCII.
 */
final class SceneTile extends TileSlot {

   int         sizeX;
   static int   charFoldCalls;
   int         sizeY;
   static int typeOverride = 0;
   static int  getTypeCalls;


   /**
    * The first five values go to TileSlot; spare is not kept.
    */
   SceneTile(SoundTables tables, LayoutNode layout, int first, int second, int third, int fourth, int fifth, int spare, int sizeY, int sizeX) {
      super(tables, layout, first, second, third, fourth, fifth);
      this.sizeY = sizeY;
      this.sizeX = sizeX;
   }

   public final ChatMessageSender lookupResult(byte check) {
      if(check != -110) {
         typeOverride = 100;
      }

      ++getTypeCalls;
      return TileLookup.defaultType;
   }

   static final void clearNodeSlots(int level, int x, int y) {
      // A null entry is skipped; level, x and y must lie inside levelData or the lookup throws
      // ArrayIndexOutOfBoundsException.
      ChainNode node = ValueResolver.levelData[level][x][y];
      if(node != null) {
         if(node.slot != null) {
            node.slot = null;
         }

         if(node.altSlot != null) {
            node.altSlot = null;
         }

      }
   }

   // Maps accented Latin-1 letters and the OE ligatures / Y with diaeresis to plain ASCII letters
   static final char foldAccent(int check, char c, int foldTilde) {
      ++charFoldCalls;
      // Ñ and ñ (209, 241) fold only when foldTilde is nonzero; they and the unlisted codes in
      // this range, such as ×, Ø, Þ, ð and ÷, fall through unchanged, while ß becomes lowercase
      // 's'.
      if(c >= 192 && c <= 255) {
         if(c >= 192 && c <= 198) {
            return 'A';
         } else if(c == 199) {
            return 'C';
         } else if(c >= 200 && c <= 203) {
            return 'E';
         } else if(c >= 204 && c <= 207) {
            return 'I';
         } else if(c == 209 && foldTilde != 0) {
            return 'N';
         } else if(c >= 210 && c <= 214) {
            return 'O';
         } else if(c >= 217 && c <= 220) {
            return 'U';
         } else if(c == 221) {
            return 'Y';
         } else if(c == 223) {
            return 's';
         } else if(c >= 224 && c <= 230) {
            return 'a';
         } else if(c == 231) {
            return 'c';
         } else if(c >= 232 && c <= 235) {
            return 'e';
         } else if(c >= 236 && c <= 239) {
            return 'i';
         } else if(c == 241 && foldTilde != 0) {
            return 'n';
         } else if(c >= 242 && c <= 246) {
            return 'o';
         } else if(c >= 249 && c <= 252) {
            return 'u';
         } else if(c == 253 || c == 255) {
            return 'y';
         }
      }

      if(c == 338) {
         return 'O';
      } else if(c == 339) {
         return 'o';
      } else if(c == 376) {
         return 'Y';
      } else {
         // Reached only for characters left unchanged; (check + 42) / 62 must be nonzero or this
         // throws ArithmeticException, so check must be at least 20 or at most -104.
         int guard = 15 % ((check - -42) / 62);
         return c;
      }
   }
}
