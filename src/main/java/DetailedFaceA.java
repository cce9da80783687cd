/**
 * First corner of each face of the detailed tile meshes, per tile shape (0..12), as an index of
 * the 13 shape points (see LandscapeGrid). The second corners are ServerConnection.permutationTable
 * and the third SpriteLayer.rowMap. Faces run anticlockwise; a face whose first two corners are
 * the ends of a tile edge is the one EdgeFaceTables.detailedEdgeIndex names for that edge.
 */
final class DetailedFaceA {
	static int[][] table = { { 0, 2, 4, 6 }, { 6, 0, 2, 4 }, { 6, 0, 2 }, { 2, 6, 0 }, { 0, 2, 6 }, { 6, 0, 2 },
			{ 5, 6, 0, 1, 2, 4 }, { 7, 2, 4, 4 }, { 2, 4, 4, 7 }, { 6, 6, 4, 0, 2, 2 }, { 0, 2, 2, 6, 6, 4 },
			{ 0, 2, 2, 4, 6, 6 }, { 0, 2, 4, 6 } };
}
