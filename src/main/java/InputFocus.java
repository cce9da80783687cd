/** Whether the console's input line has the focus (its cursor is drawn). */
final class InputFocus {
	static boolean active;
}
