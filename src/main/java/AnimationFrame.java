/**
 * Holds one placed entry whose constructor narrows origin, depth and span to short and the type to
 * byte, so a value such as 40000 wraps to -25536. lookupTable reads slot index & 3 of one of two
 * four-entry offset tables, using the swapped table when length is 1 or 3: index 6 with length 3
 * reads swappedOffsets[2]. lookupTable throws ArithmeticException for time from -30 to 68. measure
 * forwards to the subclass's computeFrame, and clearTables empties the static tables only for
 * argument 29182.
 */
abstract class AnimationFrame extends AbstractScene {

	static final int lookupTable(int index, int length, int time) {
		int check = 29 % ((time - 19) / 50);
		tableCalls++;
		return length != 1 && length != 3?RotationTableA.offsets[3 & index]:StreamPump.swappedOffsets[3 & index];
	}

	void incrementUpdate(byte arg0) {
		int check = 53 / ((arg0 - -7) / 55);
		updateCount++;
	}

	public static void clearTables(int arg0) {
		if(arg0 != 29182) {
			return;
		}

		stepTable = null;
		spriteCache = null;
		pairBuffer = null;
	}

	abstract int computeFrame(int index);

	// The ground decoration placement's name for computeFrame (the argument must be 3891).
	final int measure(int check) {
		return computeFrame(check);
	}

	AnimationFrame(int layerType, int colorValue, int brightness, int id, int originY, int depth, int originX, int spanX, boolean flipped, byte rotationIndex) {
		this.originX = (short)originX;
		this.layerType = (byte)layerType;
		this.rotationIndex = rotationIndex;
		this.originY = (short)originY;
		this.offsetZ = (short)depth;
		this.brightness = brightness;
		this.frameIndex = id;
		this.flipped = flipped;
		this.colorValue = colorValue;
		this.spanX = (short)spanX;
	}

	short spanX;
	short originY;
	boolean flipped;
	int frameIndex;
	short originX;
	int colorValue;

	byte layerType;
	byte rotationIndex;
	static int updateCount = 0;
	int spanY;
	static IntCache spriteCache = new IntCache(61, 11);
	int brightness;
	static int tableCalls = 0;
	short offsetZ;
	static int[] pairBuffer = new int[2];
	static int[] stepTable = new int[14];
	/** Lowest tile y of each roof-hiding area (see LayerHeights). */
	static int[] lowerBounds = new int[3];
}
