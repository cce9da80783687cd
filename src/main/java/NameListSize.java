final class NameListSize {
	/** Entries in use in the two name lists (CacheFile.cacheNames, AudioEnvelope.names). */
	static int count;
}
