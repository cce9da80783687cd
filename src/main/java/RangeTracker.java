/** Reserve buffers of 100 KB that ActorEntity keeps while the heap has room (ModelSlot.sentinel counts them). */
final class RangeTracker {
	static int counter;
	/** A fresh value of the session counter on each call. */
	static final int nextCounter(int check) {
		return counter++;
	}
	// The server packet type of the player update (PlayerUpdater), of TextureLoader.getLookupTable.
	static IntCache slotCache = new IntCache(68, -2);
	static byte[][] byteTable = new byte[50][];
}
