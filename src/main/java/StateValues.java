/** The item of the component selected for use on another, as ErrorReporter.handleObject sends it; nothing sets it, so it stays -1 (none). */
final class StateValues {
	static int currentValue = -1;
}
