/** Number text for scripts. */
final class NumberText {
	/** The value in decimal, with a leading '+' when signed is set and the value is positive (4102). */
	static final String format(int check, boolean signed, int value) {
		if (signed && value > 0) {
			return "+" + value;
		}
		return String.valueOf(value);
	}
}
