/**
 * The track waiting to play once the fade ends.
 */
final class MusicQueue {
	static MidiSequence next;
}
