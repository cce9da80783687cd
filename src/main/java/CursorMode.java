/** The cursor's state; 1 while a queued action waits for a drag to end (ArchiveLoader.updateFocus). */
final class CursorMode {
	static int state;
}
