/**
 * The plain font that the console's scrollback lines are drawn with.
 */
final class FontSet {
	static BaseRenderer plain;
}
