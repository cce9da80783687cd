/** A value that Transform.clearCaches drops with the other statics; no file reads it. */
final class CurrentState {
	static Object current;
}
