/** Counts the clicks on option 5 of interface components (CacheUtil.handleMenuAction). */
final class FifthOptionStats {
	static int fifthOptionClicks;
}
