/** Highest x of each roof-hiding area (see LayerHeights). */
final class RightBounds {
	static int[] slotMaxX = new int[3];
}
