/** Counts the clicks on option 1 of interface components (CacheUtil.handleMenuAction). */
final class FirstOptionStats {
	static int firstOptionClicks;
}
