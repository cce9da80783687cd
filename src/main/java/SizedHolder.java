final class SizedHolder {
	static int holderToStringCalls = 0;
	static int clearCalls = 0;
	static LoginFlags sharedHandle = null;

	/**
	 * Only a check below -117 resets AppletHost, and it does so while holding its lock.
	 */
	static final void releaseHandle(int check) {
		++clearCalls;
		if (check >= -117)
			return;
		synchronized (AppletHost.instance) {
			AppletHost.instance.reset(false);
		}
	}

	/**
	 * Always throws IllegalStateException.
	 */
	public final String toString() {
		++holderToStringCalls;
		throw new IllegalStateException();
	}

	/** As a zone change's type (NodeLink.handleWidgetEvent): its id in a zone packet, and its size. */
	int id;
	int size;

	SizedHolder(int firstSize, int secondSize) {
		id = firstSize;
		size = secondSize;
	}


	public static void clearHandle(byte check) {
		sharedHandle = null;
		if (check <= 25)
			releaseHandle(4);
	}
}
