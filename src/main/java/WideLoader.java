/** The world map's 19 px label font, made by LoadingScreen.advanceLoadingState and picked by PingWorker.pickByZoomLevel. */
final class WideLoader {
	static FileLoader instance;
}
