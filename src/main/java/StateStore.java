/** A value that Transform.clearCaches drops with the other statics; no file reads it. */
final class StateStore {
	static Object stateData;
}
