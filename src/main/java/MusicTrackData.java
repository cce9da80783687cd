/**
 * The MIDI sequence of the track being played.
 */
final class MusicTrackData {
	static MidiSequence current;
}
