/**
 * Decodes one config record from bytes, storing its entries column by column: one byte count, then
 * each entry's type byte, a flag byte, an unsigned-short value, a sub-value count, and finally all
 * sub-value bytes. The static members hold an LRU cache of size 8, a table of language codes and a
 * tick counter. update advances the current game state and counts ticks, and releaseCaches sets
 * the cache and the table to null.
 */
final class SequenceConfig extends CacheNode2 {
	int[][] subValues;
	int id;
	int[] values;
	int[] types;
	boolean[] flags;
	static LruCache cache7;
	int count;
	static String[] languageCodes;
	static int tickCount;

	static final void update(byte marker) {
		GameState.current.process(false);
		int remainder = -40 % ((marker - -34) / 62);
		tickCount++;
	}
	
	public static void releaseCaches(int key) {
		cache7 = null;
		if (key != 10716) {
			cache7 = null;
		}
		languageCodes = null;
	}


	SequenceConfig(int configId, byte[] data) {
		super();
		this.id = configId;
		ByteStream stream = new ByteStream(data);
		this.count = stream.readUnsignedByte((byte) -63);
		this.flags = new boolean[this.count];
		this.values = new int[this.count];
		this.subValues = new int[this.count][];
		this.types = new int[this.count];
		for (int i = 0; i < this.count; i++) {
			this.types[i] = stream.readUnsignedByte((byte) -115);
			// Type 6 is stored as 2, so no decoded entry keeps type 6.
			if (this.types[i] == 6) {
				this.types[i] = 2;
			}
		}
		for (int i = 0; i < this.count; i++) {
			// Only a byte equal to 1 counts as true.
			this.flags[i] = stream.readUnsignedByte((byte) -122) == 1;
		}
		for (int i = 0; i < this.count; i++) {
			this.values[i] = stream.readUnsignedShort((byte) -127);
		}
		for (int i = 0; i < this.count; i++) {
			// All lengths are read before any sub-value, so the inner arrays must be sized here
			// before the next loop fills them.
			this.subValues[i] = new int[stream.readUnsignedByte((byte) -74)];
		}
		for (int i = 0; i < this.count; i++) {
			for (int j = 0; j < this.subValues[i].length; j++) {
				this.subValues[i][j] = stream.readUnsignedByte((byte) -121);
			}
		}
	}

	static {
		cache7 = new LruCache(8);
		languageCodes = (new String[] { "en", "de", "fr", "pt", "nl" });
		tickCount = 0;
	}
}
