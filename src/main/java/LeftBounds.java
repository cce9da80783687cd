/** Lowest x of each roof-hiding area (see LayerHeights). */
final class LeftBounds {
	static int[] slotMinX = new int[3];
}
