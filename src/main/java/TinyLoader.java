/** The world map's 11 px label font, made by LoadingScreen.advanceLoadingState and picked by PingWorker.pickByZoomLevel. */
final class TinyLoader {
	static FileLoader instance;
}
