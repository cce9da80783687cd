/** Number of overlay faces at the start of each blended tile mesh, per tile shape (0..12); see EdgeFaceTables. */
final class BlendedOverlayCounts {
	static int[] counts = { 4, 2, 1, 1, 2, 2, 3, 1, 3, 3, 3, 2, 0 };
}
