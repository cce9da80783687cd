/**
 * One key press of a frame (SpriteCache.objectPool): the client's key code (Keyboard.clientCode),
 * the character it typed, the held modifiers (1 shift, 2 alt, 4 ctrl) and when it came.
 */
final class KeyPress {
	private final int code;
	private final char ch;
	private final int modifiers;
	final long time;

	KeyPress(int code, char ch, int modifiers, long time) {
		this.code = code;
		this.ch = ch;
		this.modifiers = modifiers;
		this.time = time;
	}

	final int getKeyCode(boolean check) {
		return code;
	}

	final char getKeyChar(int check) {
		return ch;
	}

	final int getModifiers(int check) {
		return modifiers;
	}
}
