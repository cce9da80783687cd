/**
 * Which lights already have their tile mask built (GameUtil.computeTileMask), by light index.
 */
final class MaskState {
	static boolean[] built = new boolean[255];
}
