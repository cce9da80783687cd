/** Counts the option entries of locs (MenuManager). */
final class ObjectOption {
	static int count;
}
