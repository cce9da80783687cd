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
	// A zone packet type of NodeLink.handleWidgetEvent whose opcode no code names; the id and size here are chosen
	// from the unused ids and the bytes its branch reads.
	static SizedHolder eventType = new SizedHolder(16, 9);
}
