/**
 * How far the world map has loaded: LoadingScreen.advanceLoadingState runs it from 0 to 100, and
 * the map is drawn and searched only at 100.
 */
final class MapLoading {
	static int stage;
}
