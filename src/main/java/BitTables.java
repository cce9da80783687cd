/**
 * masks[n] keeps the low n bits; PacketBuffer's bit reads use it.
 */
final class BitTables {
	static int[] masks = new int[33];

	static {
		for (int bits = 0; bits < 32; bits++) {
			masks[bits] = (1 << bits) - 1;
		}
		masks[32] = -1;
	}

	/** The struct loader (config group 26) that GameStateUpdater builds. */
	static FileCache structTypes;
}
