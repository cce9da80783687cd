/** Scripted camera spline point sets. */
final class CameraPaths {
	/** Two sets of spline points; each point takes two rows: position then control point (5405, 5406). */
	static int[][][] paths = new int[2][][];
}
