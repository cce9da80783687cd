/** Plane whose tiles alone are built, or -1 for all (see LandscapeGrid). */
final class PlaneFilter {
	static int visiblePlane = -1;
}
