/** Counts the clicks on option 3 of interface components (CacheUtil.handleMenuAction). */
final class Scene {
	static int thirdOptionClicks;
}
