/** Counts the option entries of ground items (MenuManager). */
final class ItemOption {
	static int count;
}
