/** Region coordinates of the loaded regions, x << 8 | y. */
final class RegionCoordinates {
	static int[] packed;
}
