final class ModelHeader {
	private GroupCache dataSource;
	int headerValue;
	static IntCache decoderTable = new IntCache(111, 8);
	static int loadCount;
	static int decodeCount;
	static int instanceCount;

	/**
	 * The slot fields come first, then one more value, and the stream must hold them in that
	 * order.
	 */
	static final SlotHeader decodeHeader(ByteStream arg0, byte arg1) {
		decodeCount++;
		RenderSlot slot = SlotReader.read(arg0, (byte) 59);
		int value = arg0.readValue(-1703526384);
		int ignored = 114 / ((arg1 - 8) / 45);
		return new SlotHeader(slot.priority, slot.horizontal, slot.vertical,
				slot.offsetX, slot.offsetY, value);
	}

	public static void releaseTable(byte arg0) {
		decoderTable = null;
		if (arg0 != -3) {
			decodeHeader(null, (byte) 45);
		}
	}

	ModelHeader(GameUtil arg0, int arg1, GroupCache arg2) {
		new LruCache(64);
		dataSource = arg2;
		headerValue = dataSource.getFileCount(15, 0);
	}
}
