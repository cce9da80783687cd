/** The component being dragged, and the one under it that it would drop on; the game tick clears target. */
final class DragState {
	static ObjectDefinition component;
	static ObjectDefinition target;
}
