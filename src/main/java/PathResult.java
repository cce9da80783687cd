/**
 * The x tile where the last route search stopped (DateUtil.resetCount holds its z).
 */
final class PathResult {
	static int finalX;
}
