/** Whether a music track is playing or queued (AsyncOutputBuffer.requestRoute). */
final class LinkState {
	static final boolean checkLinked(int check) {
		return MusicStream.current != null;
	}
}
