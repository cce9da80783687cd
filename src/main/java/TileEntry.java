final class TileEntry {
	byte kind;
	static int callCount;
	BufferObject owner;
	byte level;
	short index;
	static int checkCount;
	// The scene's current render mode (RenderModes); ground shadows are stamped unless it is the default.
	static RenderModes renderMode = RenderModes.defaultMode;

	static final boolean isAccessible(int flags, int value, byte tier) {
		checkCount++;
		if (tier > -3)
			callCount = 121;
		// Returns false only when neither 0x60000 bit is set and all three checks fail. The single
		// | always runs Helper.check.
		if (!(~(flags & 0x60000) != -1 | Helper.check(flags, value, (byte) 90)) && !Layout.isValid(-1, value, flags) && !ValueTable.isCompatible(value, (byte) 41, flags))
			return false;
		return true;
	}

	TileEntry(BufferObject owner, int index, int level, int kind) {
		this.kind = (byte) kind;
		this.index = (short) index;
		this.owner = owner;
		this.level = (byte) level;
	}
}
