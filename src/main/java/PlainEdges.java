/**
 * Per tile shape (0..12), which of its four edges the plain and detailed meshes already split at
 * the edge's midpoint (shape points 1, 3, 5 and 7 for edges 0..3). LandscapeGrid never adds a
 * blend split on such an edge, and splits its own edge where a neighbour's facing edge is set.
 */
final class PlainEdges {
	static boolean[][] edges = { new boolean[4], new boolean[4], { false, false, true, false },
			{ false, false, true, false }, { false, false, true, false }, { false, false, true, false },
			{ true, false, true, false }, { true, false, false, true }, { true, false, false, true }, new boolean[4],
			new boolean[4], new boolean[4], new boolean[4] };
}
