/** The world map's 12 px label font, made by LoadingScreen.advanceLoadingState and picked by PingWorker.pickByZoomLevel. */
final class SmallLoader {
	static FileLoader instance;
}
