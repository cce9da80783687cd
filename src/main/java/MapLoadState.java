/** Region loading: the stage StaticElementLoader.loadStatics stopped at (0 done, 1 files missing, 2 locs not ready), and the centre tile x. */
final class MapLoadState {
	static int stage;
	static int centreX;
}
