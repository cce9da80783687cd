/**
 * Carries one entry's type, name, path, length and timestamp, each set once by the constructor,
 * next to static buffer and sharedBuffer fields that clearStatics nulls only for token -33.
 */
final class CacheEntry2 {

    static int[] buffer = new int[2048];
    int type;
    long timestamp;
    String name;
    String path;
    int length;
    static boolean initialized = false;
    static ClanSettings sharedBuffer;



  public static void clearStatics(byte token) {
     if(token == -33) {
            buffer = null;
            sharedBuffer = null;
       }
    }


    CacheEntry2(int type, String filename, int length, String path, long timestamp) {
        this.type = type;
        this.path = path;
        this.timestamp = timestamp;
        this.name = filename;
        this.length = length;
    }
}
