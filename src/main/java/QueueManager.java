/**
 * drainQueues shows a message for the cache, clears the static buffers when what is above -5,
 * bumps the counters and writes key and then which to the shared output stream. clearBuffers nulls
 * all three statics whatever its argument.
 */
final class QueueManager {
	static GroupCache primaryQueue;
	static byte[] dataBuffer;
	static int bufferCounter;
	static GroupCache secondaryQueue;
	static int queueCounter;

	static final void drainQueues(byte what, int key, int which) {
		ItemSlotRenderer.showMessage((byte) 118, CacheHolder.cache);
		if (what > -5)
			clearBuffers(true);
		HandleStats.handleCount++;
		queueCounter++;
		Output.stream.writeKey(1464076016, key);
		Output.stream.writeValue(-1, which);
	}

	public static void clearBuffers(boolean b) {
		if (!b)
			dataBuffer = null;
		dataBuffer = null;
		primaryQueue = null;
		secondaryQueue = null;
	}
}
