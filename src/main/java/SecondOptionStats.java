/** Counts the clicks on option 2 of interface components (CacheUtil.handleMenuAction). */
final class SecondOptionStats {
	static int secondOptionClicks;
}
