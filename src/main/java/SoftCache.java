import java.lang.ref.SoftReference;

final class SoftCache extends AbstractTrigRenderer {

   private SoftReference cached;


   final boolean isLoaded(int guard) {
	   if (guard != -1842)
		   return true;

	   return true;
   }

   /**
    * Returns null once the collector has cleared the soft value under memory pressure.
    */
   final Object createObject(byte guard) {
      int unused = 77 % ((1 - guard) / 54);
      return cached.get();
   }

   SoftCache(ResourceKey key, Object value, int size) {
      super(key, size);
      cached = new SoftReference(value);
   }
}
