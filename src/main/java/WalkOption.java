/** Counts the walk entries (MenuManager). */
final class WalkOption {
	static int count;
}
