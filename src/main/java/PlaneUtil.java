/** Per rotation, the x step of a diagonal wall decoration (shapes 6 and 8) from its tile's corner toward the centre. */
final class PlaneUtil {
	static final int[] diagonalX = {1, -1, -1, 1};
}
