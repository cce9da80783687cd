/** The fade time of the song to play next (LoginSession.configureDisplay, NodeCache2.applyState). */
final class PixelBlitter {
	static int offset;
}
