/**
 * Stops the music at once: the synth drops its notes and instruments, and the fade state, the
 * playing track and the queued track are cleared.
 */
final class MusicState {
	static int count;

	/**
	 * State 2: loads the queued track's instruments (patches from NameHasher.nameCache, samples from
	 * the synth and Vorbis archives that EnvironmentMapEffect.configure handed over) and, once all
	 * are ready, starts it looping at its level; until then it stays queued.
	 */
	static final void playQueued() {
		MidiSequence next = MusicQueue.next;
		if (next == null || SoundMixer.cachedSource == null) {
			MusicFader.state = 0;
			return;
		}
		if (!SoundMixer.cachedSource.loadSequence(next, new ArchiveSource(SceneHelper.lastPending, TileLayer.loader), 22050, (byte) -20, NameHasher.nameCache)) {
			return;
		}
		SoundMixer.cachedSource.playSequence(true, next, (byte) 14);
		MusicPlayer.setVolume(MusicQueue.volume, -1);
		MusicTrackData.current = next;
		MusicQueue.next = null;
		MusicFader.state = 0;
	}

	static final void stop(int guard) {
		SoundMixer.cachedSource.clearState(guard);
		SoundMixer.cachedSource.releaseInstruments(115);
		MusicTrackData.current = null;
		MusicStream.current = null;
		MusicQueue.next = null;
		MusicFader.state = 0;
	}
}
