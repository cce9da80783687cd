/** Whether a character is a letter (script opcode 4113). */
final class LetterTest {
	static final boolean test(byte check, char c) {
		return Character.isLetter(c);
	}
}
