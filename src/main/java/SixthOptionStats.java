/** Counts the clicks on option 6 of interface components (CacheUtil.handleMenuAction). */
final class SixthOptionStats {
	static int sixthOptionClicks;
}
