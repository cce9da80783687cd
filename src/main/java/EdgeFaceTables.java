/**
 * Tables of the detailed and blended tile meshes, per tile shape (0..12).
 * detailedEdgeIndex gives, for each tile edge 0..3, the detailed face that runs along the whole
 * edge from its first to its second corner (-1 where the mesh already splits the edge at its
 * midpoint); LandscapeGrid splits that face in two through the midpoint when the edge is flagged.
 * blendedFaceC is the third corner of each blended face; the first and second corners are
 * ResourceLoader2.adjacencyTable and PathFinder.neighbors, and its edge faces ModelLoader2.offsets.
 */
final class EdgeFaceTables {
	static int[][] detailedEdgeIndex = { { 0, 1, 2, 3 }, { 1, 2, 3, 0 }, { 1, 2, -1, 0 }, { 2, 0, -1, 1 },
			{ 0, 1, -1, 2 }, { 1, 2, -1, 0 }, { -1, 4, -1, 1 }, { -1, 1, 3, -1 }, { -1, 0, 2, -1 }, { 3, 5, 2, 0 },
			{ 0, 2, 5, 3 }, { 0, 2, 3, 5 }, { 0, 1, 2, 3 } };

	static int[][] blendedFaceC = { { 12, 12, 12, 12 }, { 12, 12, 12, 12, 12, 5 }, { 5, 5, 1, 1 }, { 5, 1, 1, 5 },
			{ 5, 5, 5 }, { 5, 5, 5 }, { 12, 12, 12, 12, 12, 12 }, { 1, 12, 12, 12, 12, 12 }, { 1, 1, 7, 1 },
			{ 8, 9, 9, 8, 8, 3, 1, 9 }, { 8, 8, 9, 8, 9, 9 }, { 10, 10, 11, 11, 11, 7, 3, 7 }, { 12, 12, 12, 12 } };
}
