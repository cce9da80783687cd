/** The world map's 26 px label font, made by LoadingScreen.advanceLoadingState and picked by PingWorker.pickByZoomLevel. */
final class HugeLoader {
	static FileLoader instance;
}
