/**
 * Roof-hiding areas found by PathFinder.markReachable: the highest ground of each area, and
 * -1000000 for an area that is not in use. Its x and y bounds are LeftBounds, RightBounds,
 * AnimationFrame.lowerBounds and BottomBounds.
 */
final class LayerHeights {
	static int[] levels = { -1000000, -1000000, -1000000 };
}
