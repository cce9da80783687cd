/** The saved login name. */
final class Credentials {
	/** Takes the name last used to log in as the saved login (5620). */
	static final void load(boolean check) {
		SavedLogin.username = Login.username == null ? "" : Login.username;
	}
}
