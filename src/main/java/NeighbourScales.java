/** Overlay texture scale blended into each of the 13 tile shape points (see LandscapeGrid). */
final class NeighbourScales {
	static int[] scale = new int[13];
}
