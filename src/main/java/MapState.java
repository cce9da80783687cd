/** World map state kept across loads. */
final class MapState {
	/** The markers of the map being loaded (LoadingScreen.advanceLoadingState). */
	static MarkerSet markers;

	/** Called by WorldMap.init once the areas are read. The first commit shows only this call, so what it does is not recovered; it does nothing. */
	static final void refresh(boolean check, int guard, boolean force) {
	}
}
