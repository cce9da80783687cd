/** The mode the frame runs in when it is the live one (news and sound choices compare WindowLocator.frameState to it). */
final class HostMode {
	static LiveState current;
	/** The group of the song to play next (LoginSession.configureDisplay, NodeCache2.applyState). */
	static int mode;
}
