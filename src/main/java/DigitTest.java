/** Whether a character is a digit (script opcode 4114). */
final class DigitTest {
	static final boolean test(int check, char c) {
		return Character.isDigit(c);
	}
}
