final class DefinitionCache {
	// A server packet type of TextureLoader.getLookupTable whose opcode and size no code names.
	static IntCache slotTable;
	static int flagIndex;
	static int spare;

	DefinitionCache(int capacity) {
	}

	/**
	 * A left click at (x, y), or a press released without a drag: it opens the right-click menu
	 * there when InputFlags.mode is 1 or key 131 is held and the menu has more than two entries;
	 * otherwise it runs the default entry, the one the menu shows first (the second one while
	 * MenuFlags.altClick and key 81 give it), if any.
	 */
	static final void click(int y, byte arg1, int x) {
		if ((InputFlags.mode == 1 || Keyboard.instance.isKeyDown(131, 0)) && MenuCounters.seedCount > 2) {
			OverlayPanel.layoutTooltip(x, (byte) (arg1 - 44), y);
			return;
		}
		if (MenuCounters.seedCount <= 0) {
			return;
		}
		CacheNode2 entry = MenuEntries.pool.head.prev;
		if (MenuFlags.altClick && Keyboard.instance.isKeyDown(81, -104) && MenuCounters.seedCount > 2) {
			entry = entry.prev;
		}
		FrameRenderer.runEntry((ChatRecord) entry);
	}
}
