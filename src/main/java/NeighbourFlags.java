/** Blend source flags of the 13 tile shape points (see LandscapeGrid). */
final class NeighbourFlags {
	static int[] flags = new int[13];
}
