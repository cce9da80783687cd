/**
 * A cache node tagged with a page index. The class also keeps static page state, initialised to a
 * page count of 0, a last index of -1 and not ready.
 */
class StateHolder extends CacheNode2 {
	static GroupCache cachedPage;
	int pageIndex;
	static int pageCount;
	static int lastIndex;
	static TypeFactory cacheLock;
	static boolean ready;

	static {
		pageCount = 0;
		lastIndex = -1;
		cacheLock = new TypeFactory(2, -1);
		ready = false;
	}

	public static void reset(byte code) {
		cachedPage = null;
		cacheLock = null;
		if (code >= -87)
			reset((byte) -8);
	}

	public StateHolder() {
		/* empty */
	}

	StateHolder(int index) {
		pageIndex = index;
	}
}
