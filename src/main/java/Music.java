/** The music track in use. */
final class Music {
	/** The music group of the track playing or queued, -1 for none. */
	static int currentTrack = -1;
}
