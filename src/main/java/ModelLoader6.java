/**
 * The voice settings that a MIDI instrument patch shares between its keys (ChannelDecoder reads
 * them, MidiSynth applies them per note). Envelopes are byte pairs of time and level, with 64 as
 * unity level.
 */
final class ModelLoader6 {
	// A server packet type of TextureLoader.getLookupTable whose opcode and size no code names.
	static IntCache intCache;
	byte[] attackEnvelope;
	byte[] releaseEnvelope;
	int attackPitchScale;
	int releasePitchScale;
	int decayRate;
	int decayPitchScale;
	int vibratoAmount;
	int vibratoRate;
	int vibratoDelay;
}
