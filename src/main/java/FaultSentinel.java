/**
 * Holds an int tag and static caches that clearState nulls; toString counts each call in
 * toStringCalls and then always throws IllegalStateException.
 */
final class FaultSentinel {
	int tag;
	static ChatRecord cachedObject = null;
	static SizedHolder cachedBuffer = new SizedHolder(4, 4);
	static int toStringCalls = 0;
	static String cachedText = null;

	public static void clearState(int check) {
		cachedText = null;
		cachedObject = null;
		if (check != 2287) {
			cachedText = null;
		}
		cachedBuffer = null;
	}

	FaultSentinel(int value) {
		tag = value;
	}

	public final String toString() {
		toStringCalls++;
		throw new IllegalStateException();
	}
}
