/**
 * Route waypoints (x tiles) that HslColor.applyAction asks PathFinder2 for.
 */
final class StepBufferX {
	static int[] values = new int[25];
}
