/**
 * Array copy and fill helpers; the copies take (source, sourceOffset, target, targetOffset,
 * length) and the fills (array, offset, length, value).
 */
final class ArrayUtil2 {
	static final void copy(Object source, int sourceOffset, Object target, int targetOffset, int length) {
		System.arraycopy(source, sourceOffset, target, targetOffset, length);
	}

	static final void copyI(int[] source, int sourceOffset, int[] target, int targetOffset, int length) {
		System.arraycopy(source, sourceOffset, target, targetOffset, length);
	}

	static final void copyInts(int[] source, int sourceOffset, int[] target, int targetOffset, int length) {
		System.arraycopy(source, sourceOffset, target, targetOffset, length);
	}

	static final void copyShorts(short[] source, int sourceOffset, short[] target, int targetOffset, int length) {
		System.arraycopy(source, sourceOffset, target, targetOffset, length);
	}

	static final void copyBytes(byte[] source, int sourceOffset, byte[] target, int targetOffset, int length) {
		System.arraycopy(source, sourceOffset, target, targetOffset, length);
	}

	static final void fill(int[] array, int offset, int length, int value) {
		java.util.Arrays.fill(array, offset, offset + length, value);
	}

	static final void fillRange(int[] array, int offset, int length, int value) {
		fill(array, offset, length, value);
	}

	static final void clear(int[] array, int offset, int length) {
		fill(array, offset, length, 0);
	}
}
