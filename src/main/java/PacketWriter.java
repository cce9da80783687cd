/**
 * Counts writeMessage calls and submits an EffectFactory entry created for the given id.
 */
final class PacketWriter {
	static long lastTimestamp;
	static int writeCount;
	static int lastCode;
	static int counter;
	int count;
	int offset;
	int length;
	int flags;

	static final void writeMessage(int arg0, int id) {
		if (arg0 < 13)
			lastCode = 45;
		writeCount++;
		EffectFactory.create(1248116640, id, 4).submit(10);
	}

	public PacketWriter() {
	}
}
