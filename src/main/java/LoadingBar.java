/** The world map's download bar (LoadingScreen.advanceLoadingState). */
final class LoadingBar {
	/** Called once the map file is in, before stage 10 builds from it: the message is shown then. */
	static final void complete(byte check) {
		Display.drawLoading(-51, true);
	}
}
