/**
 * Holds static caches created once at class load: a 14-slot tile array, a trace resource, a
 * PacketBuffer of 5000 and a type factory. clearCaches nulls all four; codes from -42 up recurse
 * once with -68, which ends the recursion.
 */
final class StaticCaches {
   static TypeFactory textureCache;
   static PacketBuffer modelCache;
   static int counter;
   static ResourceFile trace;
   static CharPredicate[] tileCache;

   static {
      tileCache = new CharPredicate[14];
      trace = new ResourceFile("WTRC", 1);
      modelCache = new PacketBuffer(5000);
      textureCache = new TypeFactory(69, -1);
   }

   public static void clearCaches(int code) {
      modelCache = null;
      if(code >= -42) {
         clearCaches(-68);
      }

      textureCache = null;
      trace = null;
      tileCache = null;
   }

}
