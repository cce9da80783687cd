/** Reserve buffers of 100 KB that ActorEntity keeps while the heap has room (ModelSlot.sentinel counts them). */
final class RangeTracker {
	static int counter;
	/** A fresh value of the session counter on each call. */
	static final int nextCounter(int check) {
		return counter++;
	}
	// A server packet type of TextureLoader.getLookupTable whose opcode and size no code names.
	static IntCache slotCache;
	static byte[][] byteTable = new byte[50][];
}
