/** The component under the dragged one (ClientStateProbe.activeWidget) that it would drop on; the game tick clears it. */
final class DragState {
	static ObjectDefinition target;
}
