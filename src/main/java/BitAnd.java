final class BitAnd {
	static final int apply(int value, int mask) {
		return value & mask;
	}
}
