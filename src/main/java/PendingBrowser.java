/** The request of the last page opened with browser control (MovementUtil2.openBrowserUrl). */
final class PendingBrowser {
	static Connection sharedHandle;
}
