/** The friends list's state: 0 before the server sent it, 1 while it loads, 2 once loaded. */
final class ListStatus {
	static int state;
}
