/**
 * Route waypoints (z tiles) that HslColor.applyAction asks PathFinder2 for.
 */
final class StepBufferY {
	static int[] values = new int[25];
}
