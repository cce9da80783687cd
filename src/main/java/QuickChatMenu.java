/**
 * A quick-chat menu, loaded by DefinitionLoader3 from group 0 of one of two archives. Opcodes,
 * ended by 0: 1 name (string), 2 submenu ids (u8 count, u16 each), 3 message ids (u8 count, u16
 * each).
 */
final class QuickChatMenu {
	String name;
	int[] submenuIds;
	int[] messageIds;
	char[] submenuKeys;
	char[] messageKeys;

	final void decode(ByteStream stream, int check) {
		for (;;) {
			int opcode = stream.readUnsignedByte((byte) -104);
			if (opcode == 0) {
				break;
			}
			if (opcode == 1) {
				name = stream.readString(false);
			} else if (opcode == 2) {
				submenuIds = readIds(stream);
			} else if (opcode == 3) {
				messageIds = readIds(stream);
			} else if (opcode == 4) {
				submenuKeys = readKeys(stream, submenuIds.length);
			} else if (opcode == 5) {
				messageKeys = readKeys(stream, messageIds.length);
			}
		}
	}

	private static int[] readIds(ByteStream stream) {
		int[] ids = new int[stream.readUnsignedByte((byte) -104)];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = stream.readUnsignedShort((byte) -124);
		}
		return ids;
	}

	private static char[] readKeys(ByteStream stream, int count) {
		char[] keys = new char[count];
		for (int i = 0; i < count; i++) {
			keys[i] = (char) stream.readUnsignedByte((byte) -104);
		}
		return keys;
	}

	/** The submenu whose shortcut is key, or -1. */
	final int findSubmenu(char key, int check) {
		return find(submenuKeys, submenuIds, key);
	}

	/** The message whose shortcut is key, or -1. */
	final int findMessage(char key, int check) {
		return find(messageKeys, messageIds, key);
	}

	private static int find(char[] keys, int[] ids, char key) {
		if (keys != null) {
			for (int i = 0; i < keys.length; i++) {
				if (keys[i] == key) {
					return ids[i];
				}
			}
		}
		return -1;
	}

	/**
	 * A menu of the second archive has ids from 32768 up, and so do the menus and messages it
	 * lists.
	 */
	final void markExtended(int check) {
		if (submenuIds != null) {
			for (int i = 0; i < submenuIds.length; i++) {
				submenuIds[i] |= 32768;
			}
		}
		if (messageIds != null) {
			for (int i = 0; i < messageIds.length; i++) {
				messageIds[i] |= 32768;
			}
		}
	}
}
