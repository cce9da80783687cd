/** A private chat mode (on, friends, off) as the chat filter packet sends its id. */
final class ChatModes {
	static final ChatModes on = new ChatModes(0);
	static final ChatModes friends = new ChatModes(1);
	static final ChatModes off = new ChatModes(2);
	static final ChatModes[] modes = { on, friends, off };
	static final ChatModes defaultMode = on;
	final int id;

	private ChatModes(int id) {
		this.id = id;
	}
}
