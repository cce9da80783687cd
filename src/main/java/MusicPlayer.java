/**
 * Music volume: the gain of the MIDI synth that SoundMixer plays the music through.
 */
final class MusicPlayer {
	/** Outgoing packet: two strings and a value (script 5400). */
	static TypeFactory namePairPacket = new TypeFactory(85, -1);
	// Sets the playing track's gain at once (0..255), without a fade.
	static final void setVolume(int volume, int guard) {
		SoundMixer.cachedSource.setGain(2, volume);
	}
}
