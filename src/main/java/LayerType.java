/**
 * Seven fixed layer kinds indexed 0 to 6, each built from a slot count and a DataType whose size
 * multiplies into totalSize. listAll returns them in index order, and clearStatics drops every one
 * of them along with the lookup table. A camera-zoom helper shares the class and eases shared
 * render values, using RenderState.paused as a one-shot latch.
 */
final class LayerType {
	private DataType sizeUnit;
	int index;
	int totalSize;
	int slots;
	static long[] lookupTable;
	static LayerType FIVE = new LayerType(5, 3, DataType.standard);
	static LayerType TWO = new LayerType(2, 4, DataType.extended);
	private static LayerType SIX = new LayerType(6, 4, DataType.standard);
	static LayerType THREE = new LayerType(3, 1, DataType.standard);
	static int createCount;
	static int initCount;
	static LayerType FOUR = new LayerType(4, 2, DataType.standard);

	public final String toString() {
		stringCount++;
		throw new IllegalStateException();
	}

	static int stringCount;
	static LayerType ZERO = new LayerType(0, 3, DataType.standard);
	static int valueCount;

	static final LayerType[] listAll(int arg0) {
		valueCount++;
		if (arg0 != 3) {
			applyCameraZoom((byte) -103);
		}
		// Order of the array matches each entry's index field, so the position of a kind equals
		// its index.
		return new LayerType[] { ZERO, ONE, TWO, THREE, FOUR, FIVE,
				SIX };
	}

	public static void clearStatics(boolean arg0) {
		ZERO = null;
		TWO = null;
		SIX = null;
		FIVE = null;
		ONE = null;
		lookupTable = null;
		if (arg0) {
			FIVE = null;
		}
		THREE = null;
		FOUR = null;
	}

	static final void applyCameraZoom(byte arg0) {
		initCount++;
		// Once paused is set at the end of a run, every later call returns here until the flag is
		// cleared elsewhere. Calls with arg0 of 1 or less mark the view changed but never set the
		// flag.
		if (RenderState.paused) {
			return;
		}
		ViewFlags.changed = true;
		if (arg0 <= 1) {
			return;
		}
		if (Preferences.instance.snapScale) {
			// Rounds the scale up to a multiple of 16.
			SpriteDefinition.scale = 47 + (int) SpriteDefinition.scale & -16;
			if (client.controlFlag != 0) {
				PixelSource.alpha += (12.0F - PixelSource.alpha) / 2.0F;
			}
		} else {
			// Alpha moves halfway toward 12 on each pass, for example from 4 to 8.
			PixelSource.alpha += (12.0F - PixelSource.alpha) / 2.0F;
		}
		RenderState.paused = true;
	}

	private LayerType(int index, int slotCount, DataType unit) {
		this.slots = slotCount;
		this.sizeUnit = unit;
		this.index = index;
		// For example, TWO holds 4 slots of the extended unit, so its totalSize is 4 times that
		// unit's size. An index of 16 or more throws.
		this.totalSize = this.slots * unit.size;
		if (this.index >= 16) {
			throw new RuntimeException();
		}
	}

	static LayerType ONE = new LayerType(1, 3, DataType.standard);
	static int targetMode = MathUtil.bitLength(16, 36161);
}
