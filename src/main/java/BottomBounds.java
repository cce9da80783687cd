/** Highest tile y of each roof-hiding area (see LayerHeights). */
final class BottomBounds {
	static int[] slotMaxY = new int[3];
}
