/** The platform the last page with browser control was opened through (MovementUtil2.openBrowserUrl). */
final class PendingContext {
	static Platform cacheRef;
}
