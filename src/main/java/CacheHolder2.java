/**
 * Keeps two static int arrays and a cached callback; clearCaches releases them by nulling all
 * three.
 */
final class CacheHolder2 {

	static int[] sampleBuffer = new int[1];
	static Callback2 cachedData;
	static int[] indexTable = new int[0xd];

	public static void clearCaches(int mode) {
		cachedData = null;
		sampleBuffer = null;
		indexTable = null;
		if (mode != 0)
			clearCaches(-86);
	}

}
