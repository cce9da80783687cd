/** Counts the examine entries of ground items (MenuManager). */
final class ItemExamineOption {
	static int count;
}
