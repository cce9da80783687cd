/** Music playback requests. */
final class ClientActions {
	/**
	 * Queues file fileId of music group groupId of archive at volume (0..255): the playing track
	 * gives way to it (MusicFader state 2). A missing file leaves the music as it is.
	 */
	static final void playMusic(GroupCache archive, int volume, int fileId, int groupId, boolean loop, int check) {
		MidiSequence sequence = MidiSequence.load(archive, groupId, fileId);
		if (sequence == null) {
			return;
		}
		Music.currentTrack = groupId;
		MusicStream.current = archive;
		MusicQueue.next = sequence;
		MusicQueue.volume = volume;
		MusicFader.state = 2;
		MusicPlayer.setVolume(volume, -1);
	}
}
