/** Counts the targeting entries on locs (MenuManager). */
final class ObjectUseOption {
	static int count;
}
