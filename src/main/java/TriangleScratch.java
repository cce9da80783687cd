/** Vertex indices of the one or two triangles of the tile face being built by LandscapeGrid. */
final class TriangleScratch {
	static int[] indices = new int[6];
}
