/** The saved login name (5620), "" when none. */
final class SavedLogin {
	static String username = "";
}
