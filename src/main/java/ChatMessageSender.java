/**
 * The kind of a loading-screen element (StateProvider.lookupResult): an (int, int) constant, like
 * SizedHolder. The statics are holders that other files keep under this name.
 */
final class ChatMessageSender {
	// The toolkit the world-map configs were laid out for (ScaleFilter.initMap).
	static Canvas3 canvas;
	// The resampler from the sound-effect rate to the output rate (SoundState).
	static SoundResampler sender;

	ChatMessageSender(int id, int size) {
	}
}
