/**
 * How many users hold the primary shared model buffer (PrimaryCacheData.buffer); ModelData2
 * drops the buffer when the last one lets go, and MemoryCleaner drops it outright.
 */
final class PrimaryCache {
	static int userCount;

	static final void clear(boolean check) {
		userCount = 0;
		PrimaryCacheData.buffer = null;
	}
}
