final class BitOr {
	static final int apply(int value, int bits) {
		return value | bits;
	}
}
