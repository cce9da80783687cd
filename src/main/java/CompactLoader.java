/** The world map's 14 px label font, made by LoadingScreen.advanceLoadingState and picked by PingWorker.pickByZoomLevel. */
final class CompactLoader {
	static FileLoader instance;
}
