final class Caches {

   static SizedHolder   lookupCache  = new SizedHolder(15, 6);
   static TypeFactory   factoryCache  = new TypeFactory(27, -1);
   // Particle emitter definitions (Model3) by id, Walker.loadModel.
   static LruCache   modelCache  = new LruCache(64);
   static int  spareA;
   static int spareB = 0;
   static int  spareC;
   static int spareG = 0;
   static int  spareD;


   /**
    * Always drops lookupCache; factoryCache is dropped only when i is -1.
    */
   public static void clearCaches(int i) {
      lookupCache = null;
      if(i != -1) {
         return;
      }

      factoryCache = null;
   }

   /** A script set the component's item look (type 9 changes: varbitIndex, animFlags). */
   static final void clearCaches(int id, int check) {
      ClipBoundsY.cancel(id, 9);
   }
}
