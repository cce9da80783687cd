/** The component a queued action goes to once the drag in progress ends (ArchiveLoader.updateFocus). */
final class FocusState {
	static ObjectDefinition target;
}
