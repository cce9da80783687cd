/**
 * A linked node with count, offset, level and mode fields, each new node starting in mode 5. A
 * static 13-entry scale table has index 0 left at 0. getZoomFactor maps exact world-map zoom
 * values of 3, 4, 6 and 8 to 37, 50, 75 and 100, and any other zoom to 200.
 */
class ZoomLevels extends LinkedNode2 {
	int cap;
	static int[] levelScales = new int[13];
	int count;
	boolean active;
	int offset;
	int level;
	int delta;
	static int callCount;
	byte mode;
	int mark;

	static {
		levelScales[1] = 4;
		levelScales[2] = 3;
		levelScales[3] = 3;
		levelScales[4] = 1;
		levelScales[5] = 1;
		levelScales[6] = 3;
		levelScales[7] = 5;
		levelScales[8] = 1;
		levelScales[9] = 5;
		levelScales[10] = 3;
		levelScales[11] = 6;
		levelScales[12] = 4;
	}

	{
		this.mode = (byte) 5;
	}

	public static void releaseScales(boolean arg0) {
		if (arg0) {
			releaseScales(false);
		}
		levelScales = null;
	}

	static final int getZoomFactor(int arg0) {
		callCount++;
		// Exact double comparisons, so a zoom of 3.5 falls through to 200.
		if (WorldMap.zoom == 3.0) {
			return 37;
		}
		if (arg0 > -34) {
			levelScales = null;
		}
		if (WorldMap.zoom == 4.0) {
			return 50;
		}
		if (WorldMap.zoom == 6.0) {
			return 75;
		}
		if (WorldMap.zoom == 8.0) {
			return 100;
		}
		return 200;
	}

	static long bitOr(long arg0, long arg1) {
		// Bitwise OR of the two longs, so 5 and 3 give 7.
		return arg0 | arg1;
	}

	public ZoomLevels() {
	}
}
