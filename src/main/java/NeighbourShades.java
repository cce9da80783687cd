/** Colour, or alternative colour, of the overlay blended into each of the 13 tile shape points (see LandscapeGrid). */
final class NeighbourShades {
	static int[] shade = new int[13];
}
