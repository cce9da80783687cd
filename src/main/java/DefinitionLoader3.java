/**
 * Loads QuickChatMenu definitions by id from two archives, caching each result by id so repeat
 * lookups skip decoding.
 */
final class DefinitionLoader3 {
	private GroupCache archiveA;
	private GroupCache archiveB;
	static LruCache sharedCache;

	private LruCache definitionCache = new LruCache(64);
	static int cacheCount = 0;
	static int fetchCount;

	static {
		sharedCache = new LruCache(200);
	}

	public static void clearSharedCache(int arg0) {
		if (arg0 != 32768)
			sharedCache = null;
		sharedCache = null;
	}

	final QuickChatMenu loadDefinition(int arg0, int arg1) {
		fetchCount++;
		QuickChatMenu cached = (QuickChatMenu) definitionCache.get((long) arg1, -71);
		if (arg0 != 32767)
			cacheCount = -99;
		if (cached != null)
			return cached;
		byte[] data;
		// Ids below 32768 read archiveA, or archiveB when flowFlag is nonzero; higher ids read
		// archiveB with the top bit masked off, so 32770 reads file 2.
		if (arg1 < 32768) {
			data = archiveA.getFileDataOf(0, arg1, 1);
			if (client.flowFlag != 0)
				data = archiveB.getFileDataOf(0, 32767 & arg1, 1);
		} else
			data = archiveB.getFileDataOf(0, 32767 & arg1, 1);
		QuickChatMenu created = new QuickChatMenu();
		// Missing data still yields an undecoded menu, which is cached like any other.
		if (data != null)
			created.decode(new ByteStream(data), 3);
		// This holds for ids of 32768 and above, the archiveB-only range.
		if (~arg1 <= -32769)
			created.markExtended(0);
		definitionCache.put(arg1, true, created);
		return created;
	}

	DefinitionLoader3(int arg0, GroupCache arg1, GroupCache arg2) {
		archiveB = arg2;
		archiveA = arg1;
		if (archiveA != null)
			archiveA.getFileCount(0, 0);
		if (archiveB != null)
			archiveB.getFileCount(0, 0);
	}
}
