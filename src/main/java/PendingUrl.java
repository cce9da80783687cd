/** The last page opened with browser control (MovementUtil2.openBrowserUrl). */
final class PendingUrl {
	static String url;
}
