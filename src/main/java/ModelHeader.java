/**
 * Decodes a slot header from a byte stream by reading a render slot and then one trailing value,
 * and copies the slot's priority, alignment and offsets into the result. The constructor records
 * the file count of group 15 from the given group cache.
 */
final class ModelHeader {
	private GroupCache dataSource;
	int headerValue;
	static IntCache decoderTable = new IntCache(111, 8);
	static int loadCount;
	static int decodeCount;
	static int instanceCount;

	static final SlotHeader decodeHeader(ByteStream stream, byte check) {
		decodeCount++;
		RenderSlot slot = SlotReader.read(stream, (byte) 59);
		// Read after the slot, because the slot reader has to consume its bytes first for this
		// value to line up.
		int value = stream.readValue(-1703526384);
		int ignored = 114 / ((check - 8) / 45);
		return new SlotHeader(slot.priority, slot.horizontal, slot.vertical,
				slot.offsetX, slot.offsetY, value);
	}

	public static void releaseTable(byte check) {
		decoderTable = null;
		if (check != -3) {
			decodeHeader(null, (byte) 45);
		}
	}

	ModelHeader(GameUtil util, int flags, GroupCache groups) {
		new LruCache(64);
		dataSource = groups;
		headerValue = dataSource.getFileCount(15, 0);
	}
}
