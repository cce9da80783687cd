final class FrameHolder {

	/** Whether the console takes ch as text: a letter or a digit. */
	static final boolean isTextChar(int check, char ch) {
		return Character.isLetterOrDigit(ch);
	}
}
