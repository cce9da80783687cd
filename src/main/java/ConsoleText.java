/**
 * The metrics of the font of the console's scrollback lines.
 */
final class ConsoleText {
	static LoginFlags font;
}
