/** Counts the targeting entries on ground items (MenuManager). */
final class ItemUseOption {
	static int count;
}
