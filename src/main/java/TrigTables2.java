/**
 * Static helpers: initTrigTables fills the shared sine and cosine tables once, encodeData extracts
 * bytes from a byte array or a packet codec, sleepQuietly sleeps through interrupts, and release
 * clears the static caches.
 */
final class TrigTables2 {

	static int sleepCount;
	static int callCount;
	static int sessionCount;
	static ActorUpdater entryCache = new ActorUpdater();
	static int tableInitCount;
	static TypeFactory pool = new TypeFactory(7, 6);
	public static void release(int arg0) {
		entryCache = null;
		if (arg0 != 15830) {
			encodeData(46, 73, null, (byte) 3);
		}
		pool = null;
	}
	static final void sleepQuietly(long arg0, int arg2) {
		try {
			if (arg2 != 4096)
				entryCache = null;
			Thread.sleep(arg0);
		} catch (InterruptedException ex) {
			// ignore
		}
		// An interrupt cuts the sleep short, but the call is still counted and returns normally.
		sleepCount++;
	}
	static final byte[] encodeData(int arg0, int arg1, Object arg2, byte arg3) {
		callCount++;
		// Null input yields null before any type check.
		if (arg2 == null)
			return null;
		if (arg3 != 50)
			encodeData(26, -38, null, (byte) 107);
		if (arg2 instanceof byte[])
			return RenderBuffers.copyBytes(arg1, arg0, (byte[]) arg2, (byte) -75);
		if (arg2 instanceof AbstractPacketCodec)
			return ((AbstractPacketCodec) arg2).readBytes(4, arg0, arg1);
		throw new IllegalArgumentException();
	}
	static final void initTrigTables(int arg0) {
		int flag = client.controlFlag;
		tableInitCount++;
		if (arg0 != 0)
			release(56);
		// Built once: returns when both tables already exist.
		if (SineTable.sine != null && TileLoader.lookup != null)
			return;
		// sine and cosine over 256 steps of a full turn, scaled by 4096
		SineTable.sine = new int[256];
		TileLoader.lookup = new int[256];
		int i = 0, flag1 = flag != 0 ? 0 : 1;
		do {
			if (flag1 != 0) {
				if (i >= 256)
					break;
				flag1 = 0;
			}
			// Divides by 255, so index 255 lands on a full turn: i=64 gives about 1.577 rad and a
			// sine of 4095 after truncation, while i=255 gives a sine of 0 and a cosine of 4096.
			double d = 6.283185307179586 * (i / 255.0);
			SineTable.sine[i] = (int) (Math.sin(d) * 4096.0);
			TileLoader.lookup[i] = (int) (Math.cos(d) * 4096.0);
			i++;
			flag1 = 1;
		} while (true);
	}
}
