/**
 * Stops the music at once: the synth drops its notes and instruments, and the fade state, the
 * playing track and the queued track are cleared.
 */
final class MusicState {
	static int count;

	static final void stop(int guard) {
		SoundMixer.cachedSource.clearState(guard);
		SoundMixer.cachedSource.releaseInstruments(115);
		MusicTrackData.current = null;
		MusicStream.current = null;
		MusicQueue.next = null;
		MusicFader.state = 0;
	}
}
