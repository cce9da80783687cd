/** Lit ground tile colours derived from the scene lighting; null until rebuilt. */
final class GroundCache {
	static int[][] tiles;
}
