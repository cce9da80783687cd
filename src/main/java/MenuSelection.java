/** The menu row under the pointer, -1 while the menu is closed. */
final class MenuSelection {
	static int index = -1;
}
