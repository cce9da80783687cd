/** Resolved tint of the overlay blended into each of the 13 tile shape points (see LandscapeGrid). */
final class NeighbourColours {
	static int[] colour = new int[13];
}
