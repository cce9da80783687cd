/** Number of underlay faces after the overlay faces of each blended tile mesh, per tile shape (0..12). */
final class BlendedUnderlayCounts {
	static int[] counts = { 0, 4, 3, 3, 1, 1, 3, 5, 1, 5, 3, 6, 4 };
}
