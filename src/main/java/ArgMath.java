final class ArgMath {
	static final int offset(int value, int offset) {
		return value + offset;
	}
}
