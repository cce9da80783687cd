final class ValueTable {
	static int[] table;
	static int checkCount;
	static int mode = 0;
	static int actionCount;
	static int lookupCount;
	static int pendingCount;

	final static void queueAction(int arg0, int arg1) {
		actionCount++;
		EffectFactory.create(1248116640, arg1, arg0).apply(10);
	}

	/**
	 * Returns 0 when no frame set is found, when arg0 is below arg1, or when arg0 is past the end
	 * of values.
	 */
	static final int getValueAt(int arg0, int arg1, int arg2, boolean arg3) {
		lookupCount++;
		FrameSet2 frame_set = DefinitionStore.lookup(arg2, arg3, 27628);
		if (frame_set == null)
			return 0;
		if (arg1 > arg0 || frame_set.values.length <= arg0)
			return 0;
		return frame_set.values[arg0];
	}

	public static void clearTable(byte arg) {
		// Only -2 clears the table.
		if (arg != -2)
			return;
		table = null;
	}

	static final boolean isCompatible(int arg0, byte arg1, int arg2) {
		checkCount++;
		if (arg1 != 41)
			return true;
		// The non-short-circuit & runs both checks every time. Arguments other than 41 pass
		// without either check.
		return wEntity.check(arg2, arg0, (byte) 107) & DebugProfile.test(arg2, (byte) -69, arg0);
	}

	static {
		// The table starts as {1, 0, -1, 0}.
		table = new int[4];
		table[0] = 1;
		table[2] = -1;
	}

	// TileDrawer's name for table: per rotation, the x step of a wall decoration (shape 5) away from its wall.
	static int[] directionX = table;

	/** A script moved the component (type 11 changes). */
	static final void componentMoved(int check, int id) {
		ClipBoundsY.cancel(id, 11);
	}
}
