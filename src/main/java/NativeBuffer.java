/**
 * Wraps a native resource identified by nativeId and returns it to its owning RenderContext when
 * the object is collected; the static part keeps counters and a nine-entry byte table.
 */
final class NativeBuffer {
	/** The key a reconnect sends in place of ModelInstance.lastTimestamp (LoginSession.sendLogin). */
	static long savedKey;
	long nativeId;
	static long lastTime;
	static int flagCount;
	private RenderContext owner;
	static byte[] bitsTable;
	static int pendingCount;
	static int finalizedCount;

	static {
		byte[] table = new byte[9];
		table[0] = 2;
		table[3] = 2;
		table[7] = 4;
		table[8] = 4;
		bitsTable = table;
		lastTime = 0L;
	}

	/**
	 * Frees nativeId through the owner before the superclass finalizer runs.
	 */
	protected final void finalize() throws Throwable {
		owner.freeNative(nativeId, -31441);
		finalizedCount++;
		super.finalize();
	}

	public static void clearTable(int temp) {
		bitsTable = null;
		if (temp != -16013) {
			hasBit8(89, -112, (byte) 16);
		}
	}

	static final boolean hasBit8(int flags, int mask, byte temp) {
		flagCount++;
		if (temp != -56) {
			clearTable(-128);
		}
		// Only bit 0x100 of mask decides the result.
		return ~(mask & 0x100) != -1;
	}

	NativeBuffer(RenderContext ctx, long ptr, int i) {
		owner = ctx;
		nativeId = ptr;
	}
}
