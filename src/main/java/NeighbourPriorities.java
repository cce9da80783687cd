/** Overlay priority blended into each of the 13 tile shape points (see LandscapeGrid). */
final class NeighbourPriorities {
	static int[] priority = new int[13];
}
