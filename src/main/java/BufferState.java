/** Set once SoundState.initClipboard has set up the chat line state for copy and paste. */
final class BufferState {
	static boolean loaded;
}
