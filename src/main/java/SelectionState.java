/** The selected placement index, stored as index + 1 in 16 bits (ObjectDefinition3.setPlacementFlag). */
final class SelectionState {
	static int index;
}
