/**
 * A NodeLink carrying one byte array. Its statics set areaLength to 104 and lastKey to 0, and
 * clearHolder drops cachedHolder.
 */
final class SpriteData extends NodeLink {
	static ObjectDefinition cachedHolder;
	static int areaLength;
	static long lastKey;
	byte[] data;

	public static void clearHolder(int check) {
		if (check != 0)
			clearHolder(127);
		cachedHolder = null;
	}

	SpriteData(byte[] data) {
		this.data = data;
	}

	static {
		areaLength = 104;
		lastKey = 0L;
	}
}
