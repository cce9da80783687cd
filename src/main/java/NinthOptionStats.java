/** Counts the clicks on option 9 of interface components (CacheUtil.handleMenuAction). */
final class NinthOptionStats {
	static int ninthOptionClicks;
}
