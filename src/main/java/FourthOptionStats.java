/** Counts the clicks on option 4 of interface components (CacheUtil.handleMenuAction). */
final class FourthOptionStats {
	static int fourthOptionClicks;
}
