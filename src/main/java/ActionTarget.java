/** The last value of the packet acting on a player found by name (FileCache.interactWithNamed). */
final class ActionTarget {
	static int y;
}
