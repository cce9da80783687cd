/**
 * Holds four int fields set by the constructor, plus static helpers that bump per-call counters.
 * One helper loads a class by name once and passes it to ObjectEntity.checkClass. Another draws a
 * circle with one of two routines, chosen by whether the circle fits the clip rectangle.
 */
final class ClassHelper {
	static int sequence;
	static int copyCount;
	int ownerIndex;
	static int drawCount;
	static byte[][] tileData;
	int baseIndex;
	static int pendingCount = 0;
	static int lookupCount;
	int flags;
	static int timeout;
	int kind;
	static Class loaderClass;

	public static void clearTileData(boolean enabled) {
		if (!enabled)
			timeout = -49;
		tileData = null;
	}

	static final boolean findClass(String name, int code) {
		if (code != 0)
			pendingCount = 11;
		lookupCount++;
		Class clazz = loaderClass;
		// The class is loaded once and cached in loaderClass; a failed load is rethrown as
		// NoClassDefFoundError.
		if (clazz == null) {
			try {
				clazz = Class.forName("ai");
			} catch (ClassNotFoundException classnotfoundexception) {
				throw new NoClassDefFoundError(classnotfoundexception.getMessage());
			}
			loaderClass = clazz;
		}
		return ObjectEntity.checkClass((byte) -8, clazz, name);
	}

	/**
	 * Returns a copy that uses the given kind in place of this object's own. A code other than 91
	 * first sets this object's flags to -65, and the copy carries that value.
	 */
	final ClassHelper copyWith(int kind, byte code) {
		copyCount++;
		if (code != 91)
			flags = -65;
		return new ClassHelper(baseIndex, kind, ownerIndex, flags);
	}

	static final void drawClipped(int gate, int x, int y, int colour, int cx, int cy, int r) {
		drawCount++;
		if (gate < 46)
			return;
		// Each ~a <= ~b test means a >= b, so this holds only when cx-r, cx+r, cy-r and cy+r all
		// lie within the clip bounds, e.g. cx 50 and r 10 inside 0..100.
		if (~(-r + cx) <= ~RasterState.clipLeft && ~(r + cx) >= ~RasterState.clipRight && ~(cy + -r) <= ~RasterState.clipTop && RasterState.clipBottom >= cy - -r)
				TerrainTileBuilder.drawCircle(x, cx, y, cy, r, 23539, colour);
		else
			Projectile2.drawRaster(x, cy, (byte) -117, r, cx, colour, y);
	}

	ClassHelper(int baseIndex, int kind, int ownerIndex, int flags) {
		this.ownerIndex = ownerIndex;
		this.baseIndex = baseIndex;
		this.flags = flags;
		this.kind = kind;
	}
}
