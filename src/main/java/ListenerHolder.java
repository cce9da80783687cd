/**
 * The component whose offset the pointer position is taken relative to when a script kind of
 * ScriptLabels starts; none while listener is null.
 */
final class ListenerHolder {
	static ListenerHolder listener;
	int offsetX;
	int offsetY;
}
