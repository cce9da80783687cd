/**
 * Waypoint x tiles that PathFinder2 gathers walking back from the end of a route.
 */
final class PathStepsX {
	static int[] steps = new int[4096];
}
