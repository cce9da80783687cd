/**
 * A Clip whose setters write the inherited clip fields and count calls, with a shared static
 * NodeCache pool of 16. combineFlags ORs two flag sets, e.g. 0x1 | 0x4 gives 0x5.
 */
final class TileSlot2 extends Clip {
	static NodeCache pool = new NodeCache(16);

	static int sizeChanges;

	static int layoutCount;

	static int spare;

	public static void releasePool(byte b) {
		pool = null;
		// pool is cleared first; the division then throws for b from -108 to 8.
		int guard = -78 % ((b - -50) / 59);
	}

	TileSlot2(int x, int y, int w, int h, int layer, float z) {
		super(x, y, w, h, layer, z);
	}

	final void setY(int i, float y) {
		this.easeCount = y;
		// The value is stored for any i, but only -22243 is counted.
		if (i != -22243)
			return;
		TileSlot2.sizeChanges++;
	}

	final void setBounds(int x, int y, int width, int mode) {
		this.clipWidth = width;
		// Any mode other than 1 sets the shared pool to null.
		if (mode != 1)
			releasePool((byte) 51);
		this.clipX = x;
		this.clipY = y;
		TileSlot2.layoutCount++;
	}

	static int combineFlags(int primary, int secondary) {
		return primary | secondary;
	}

	// The same, under the name VertexBuffer uses.
	static int combine(int primary, int secondary) {
		return combineFlags(primary, secondary);
	}
}
