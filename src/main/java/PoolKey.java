/**
 * Wraps an int key and owns a static TileDefinition pool and IntCache registry, both of which
 * clearPools drops. toString always throws IllegalStateException.
 */
final class PoolKey {
	int key;
	static TileDefinition[] pool;
	static int toStringCount;
	static IntCache registry = new IntCache(63, 7);
	static {
		pool = new TileDefinition[14];
	}
	public static void clearPools(byte arg0) {
		if(arg0 != 53) {
			clearPools((byte) 29);
		}
		registry = null;
		pool = null;
	}

	public final String toString() {
		PoolKey.toStringCount++;
		throw new IllegalStateException();
	}

	PoolKey(int keyValue, int extra) {
		this.key = keyValue;
	}
}
