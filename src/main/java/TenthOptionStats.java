/** Counts the clicks on option 10 of interface components (CacheUtil.handleMenuAction). */
final class TenthOptionStats {
	static int tenthOptionClicks;
}
