/**
 * Holds per-model fields and static state; isFlagSet returns whether bit 0x8000 of flags is set,
 * e.g. 0x8001 gives true, and any mask other than -1 also nulls bitMasks.
 */
final class ModelState {

	int[] offsets;
	static int checkCount;
	static int[] bitMasks = new int[8];
	static ArchiveSource sharedCache;
	String[] labels;
	WidgetPanel modelData;
	static int defaultId = -1;
	int slot = -1;

	static final boolean isFlagSet(int unused, int mask, int flags) {
		checkCount++;
		if (mask != -1) {
			releaseStatics(21);
		}
		if (~(0x8000 & flags) == -1) {
			return false;
		}
		return true;
	}

	public static void releaseStatics(int check) {
		bitMasks = null;
		if (check != -1) {
			return;
		}
		sharedCache = null;
	}

	/** The loading-screen stage loader of archive 33 (GameStateUpdater), dropped when loading completes. */
	static EntryIndex lastModel;
}
