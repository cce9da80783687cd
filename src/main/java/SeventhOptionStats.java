/** Counts the clicks on option 7 of interface components (CacheUtil.handleMenuAction). */
final class SeventhOptionStats {
	static int seventhOptionClicks;
}
