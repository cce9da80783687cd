/**
 * A Linkable node holding a rank, primary, auxiliary and long value, each returned by a getter
 * that counts its reads; getX, getY, getTime and getButton forward to those getters. The static
 * readFrames decodes a BaseTerrain from a stream: it skips a byte, then reads the type, typeId and
 * an entry count, passes each entry's opcode to decode, and finally calls finish.
 */
final class StatTracker extends Linkable {

	static int initCount;
	static int flagCheckCount;
	int rank;
	static int primaryReadCount;
	static int valueReadCount;
	/** The file of the song to play next, in the HostMode.mode group. */
	static int height;
	static int sharedFlag = 0;
	static int spareCount;
	static int threshold = -60;
	static int readCount;
	static int auxReadCount;
	static int rankReadCount;
	static int sharedValue;
	int primaryValue;
	long value;
	int auxValue;
	static long[] cache = new long[32];

	static {
		initCount = 0;
	}

	/**
	 * An argument of 99 or less also calls getPrimaryValue with 56, which overwrites auxValue with
	 * -21 and bumps the primary read count.
	 */
	final long getValue(int arg0) {
		if (arg0 <= 99) {
			getPrimaryValue((byte) 56);
		}

		valueReadCount++;
		return value;
	}

	final int checkFlag(byte arg0) {
		flagCheckCount++;

		if (arg0 != 71) {
			return -54;
		}

		return 0;
	}

	public static void clearCache(int arg0) {
		cache = null;

		if (arg0 != 0)
			clearCache(57);
	}

	static final BaseTerrain readFrames(boolean arg0, ByteStream in) {
		in.readUnsignedByte((byte) -73);
		readCount++;
		BaseTerrain terrain = TypeFactory.createType(39, in.readUnsignedByte((byte) -75));
		terrain.typeId = in.readUnsignedByte((byte) -99);
		int count = in.readUnsignedByte((byte) -120);
		for (int j = 0; count > j; j++)
			terrain.decode(4095, in.readUnsignedByte((byte) -111), in);

		if (arg0)
			initCount = -121;
		terrain.finish((byte) -122);
		return terrain;
	}

	final int getAuxValue(byte arg0) {

		int i = 9 % ((75 - arg0) / 32);
		auxReadCount++;
		return auxValue;
	}

	final int getRank(int arg0) {
		if (arg0 != 1)
			return 105;
		rankReadCount++;
		return rank;
	}

	/**
	 * Any argument other than -31 overwrites auxValue with -21 as a side effect.
	 */
	final int getPrimaryValue(byte arg0) {
		if (arg0 != -31)
			auxValue = -21;
		primaryReadCount++;
		return primaryValue;
	}

	final int getX(int check) {
		return getRank(check);
	}

	final int getY(byte check) {
		return getPrimaryValue(check);
	}

	final long getTime(int check) {
		return getValue(check);
	}

	final int getButton(byte check) {
		return getAuxValue(check);
	}

}
