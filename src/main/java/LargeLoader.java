/** The world map's 22 px label font, made by LoadingScreen.advanceLoadingState and picked by PingWorker.pickByZoomLevel. */
final class LargeLoader {
	static FileLoader instance;
}
