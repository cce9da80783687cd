/** Group id of the login screen interface in archive 3. */
final class ScreenRefs {
	static int loginScreen;
}
