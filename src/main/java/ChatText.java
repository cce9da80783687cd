/** Chat text helpers of the interpreter. */
final class ChatText {

	/** The bytes ByteStream.writeString takes for text: one a character and the terminator. */
	static final int encodedLength(int check, String text) {
		return text.length() + 1;
	}

	/** The private chat mode with this id, or null. */
	static final ChatModes modeForId(int check, int id) {
		for (int index = 0; index < ChatModes.modes.length; index++) {
			if (ChatModes.modes[index].id == id) {
				return ChatModes.modes[index];
			}
		}
		return null;
	}
}
