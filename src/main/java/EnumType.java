import java.util.HashMap;

/**
 * A table of texts by int key (EnumTypeLoader): what a quick-chat choice or a table-kind part shows.
 * Opcodes, ended by 0: 1 the default text (string), 2 a count (u16) and that many pairs of key
 * (i32) and text (string).
 */
final class EnumType {
	private String defaultText;
	private HashMap<Integer, String> texts = new HashMap<Integer, String>();

	final void decode(ByteStream stream) {
		for (int opcode = stream.readUnsignedByte((byte) 0); opcode != 0; opcode = stream.readUnsignedByte((byte) 0)) {
			if (opcode == 1) {
				defaultText = stream.readString((byte) 0);
			} else if (opcode == 2) {
				int count = stream.readUnsignedShort((byte) 0);
				for (int i = 0; i < count; i++) {
					int key = stream.readInt((byte) 0);
					texts.put(key, stream.readString((byte) 0));
				}
			}
		}
	}

	/** The text under key, or the default text. */
	final String getText(int check, int key) {
		String text = texts.get(key);
		return text != null ? text : defaultText;
	}
}
