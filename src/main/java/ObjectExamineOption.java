/** Counts the examine entries of locs (MenuManager). */
final class ObjectExamineOption {
	static int count;
}
