/**
 * Static holders; clear always drops cachedModels, and sharedHandle only when given false.
 */
final class StateHolder2 {

	static WidgetGroup[] cachedModels;
	static Connection sharedHandle;
	static int pendingCount = 0;

	public static void clear(boolean arg0) {
		cachedModels = null;
		if (arg0)
			return;
		sharedHandle = null;
	}

}
