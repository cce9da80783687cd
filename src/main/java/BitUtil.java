final class BitUtil {
	static final int and(int value, int mask) {
		return value & mask;
	}
}
