/** Ticks left of a drag's hold time; while above 0 ArchiveLoader.updateFocus keeps the action for later. */
final class DragTimer {
	static int ticks;
}
