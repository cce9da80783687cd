/** A session flag that scripts read (3329). */
final class SessionState {
	static boolean flag;
	/** Text added to the page address when switching worlds (StreamSource). */
	static String pendingText;
}
