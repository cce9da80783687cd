/**
 * The metrics of the console's input-line font.
 */
final class InputText {
	static LoginFlags font;
}
