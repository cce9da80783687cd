/** Counts the clicks on option 8 of interface components (CacheUtil.handleMenuAction). */
final class EighthOptionStats {
	static int eighthOptionClicks;
}
