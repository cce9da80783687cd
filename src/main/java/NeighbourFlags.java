/** Blend source flags of the 13 tile shape points (see LandscapeGrid). */
final class NeighbourFlags {
	static int[] flags = new int[13];

	/**
	 * Number of underlay faces after the overlay faces of each plain tile mesh, per tile shape
	 * (0..14); see PlainFaceB.
	 */
	static int[] underlayVertexCount = { 0, 1, 2, 2, 1, 1, 2, 3, 1, 3, 3, 4, 2, 0, 4 };
}
