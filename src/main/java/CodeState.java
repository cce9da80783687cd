/** Scripted camera look-at: the fixed part of each turn step (speed). */
final class CodeState {
	static int lastCode;
}
