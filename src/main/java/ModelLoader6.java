/**
 * The voice settings that a MIDI instrument patch shares between its keys (ChannelDecoder reads
 * them, MidiSynth applies them per note). Envelopes are byte pairs of time and level, with 64 as
 * unity level.
 */
final class ModelLoader6 {
	/** The id in use; -1 for none (NoiseGenerator2.resetSceneState clears it). */
	static int currentId = -1;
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
	// A zone packet type of NodeLink.handleWidgetEvent whose opcode and size no code names.
	static SizedHolder eventType;
}
