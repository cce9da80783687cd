final class DefinitionCache {
	// A server packet type of TextureLoader.getLookupTable whose opcode and size no code names.
	static IntCache slotTable;
	static int flagIndex;
	static int spare;

	DefinitionCache(int capacity) {
	}

	/**
	 * A press released without a drag: opens the right-click menu at (x, y).
	 */
	static final void click(int y, byte arg1, int x) {
		OverlayPanel.layoutTooltip(x, (byte) (arg1 - 44), y);
	}
}
