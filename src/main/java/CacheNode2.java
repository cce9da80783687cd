class CacheNode2 {

	static int lookupCount;

	static int nameCount;

	long key;

	static int unlinkCount;

	static LruCache cache = new LruCache(64);

	CacheNode2 prev;

	CacheNode2 next;

	static int lastOffset;

	static ActorUpdater pool = new ActorUpdater();

	/**
	 * A linked node has prev set; unlink relies on next being set too.
	 */
	final boolean isLinked(int arg0) {
		lookupCount++;
		if (arg0 != 64)
			getDisplayName(null, 71);
		if (prev == null)
			return false;
		return true;
	}

	/**
	 * Clearing both links makes repeat calls return at once, including the recursive one below.
	 */
	// The zone packets' name for unlink: a ground item or pile taken away.
	final void touch(int check) {
		unlink(check);
	}

	final void unlink(int arg0) {
		unlinkCount++;
		if (prev == null)
			return;
		prev.next = next;
		next.prev = prev;
		next = null;
		prev = null;
		if (arg0 != 30604)
			unlink(-84);
	}

	public static void clearCaches(byte pos) {
		pool = null;
		int n = -81 % ((-7 - pos) / 45);
		cache = null;
	}

	/**
	 * Null when flags are 0, or when the menu action is blank and SoundTables.enabled is off.
	 */
	static final String getDisplayName(ObjectDefinition def, int arg1) {
		nameCount++;
		if (client.getComponentSettings(def).getFlags(false) == 0)
			return null;
		if (def.menuAction == null || def.menuAction.trim().length() == 0) {
			if (SoundTables.enabled)
				return "Hidden-use";
			return null;
		}
		if (arg1 != 64)
			lastOffset = -40;
		return def.menuAction;
	}

	public CacheNode2() {
		/* empty */
	}
}
