/**
 * The track waiting to play once the fade ends.
 */
final class MusicQueue {
	static MidiSequence next;
	/** The level it starts at (MusicPlayer.setVolume), as a fade before it leaves the level at 0. */
	static int volume;
}
