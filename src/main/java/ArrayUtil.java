/**
 * Array copy, slice and fill helpers; also the GL query buffer, the queue of pending
 * interface changes and a few shared values.
 */
final class ArrayUtil extends CacheNode2 {
	static int[] buffer = new int[2];
	static float scratch;
	static int idleNoticeCount;
	/** Changes to variables and interface parts, applied once a frame. */
	static ActorUpdater changes = new ActorUpdater();

	static final void copy(Object source, int sourceOffset, Object target, int targetOffset, int length) {
		System.arraycopy(source, sourceOffset, target, targetOffset, length);
	}

	static final byte[] slice(int offset, int length, byte[] data, byte check) {
		byte[] part = new byte[length];
		System.arraycopy(data, offset, part, 0, length);
		return part;
	}

	/** Sets row[start] up to row[end - 1] to value. */
	static final void fillArray(int end, int start, boolean check, int value, int[] row) {
		for(int index = start; index < end; ++index) {
			row[index] = value;
		}
	}

	static final ClipBoundsY nextChange(int check) {
		return (ClipBoundsY) changes.removeFirst(0);
	}
}
