/**
 * A quick-chat phrase, loaded by QuickChatMessages. Opcodes, ended by 0: 1 text (string), 2
 * response ids (u8 count, u16 each), 3 dynamic parts (u8 count, then for each a u8 kind and a u8
 * count of int choices).
 */
final class QuickChatPhrase {
	String text = "";
	/** Whether the phrase search (ModelRenderBuffer.searchNames) lists it. */
	boolean searchable = true;
	int[] responseIds;
	private SlotType[] params;
	private int[][] choices;

	final void decode(ByteStream stream) {
		for (;;) {
			int opcode = stream.readUnsignedByte((byte) -104);
			if (opcode == 0) {
				break;
			}
			if (opcode == 1) {
				text = stream.readString(false);
			} else if (opcode == 2) {
				responseIds = new int[stream.readUnsignedByte((byte) -104)];
				for (int i = 0; i < responseIds.length; i++) {
					responseIds[i] = stream.readUnsignedShort((byte) -124);
				}
			} else if (opcode == 3) {
				int count = stream.readUnsignedByte((byte) -104);
				SlotType[] kinds = ClientStateProbe.buildTableList((byte) -8);
				params = new SlotType[count];
				choices = new int[count][];
				for (int i = 0; i < count; i++) {
					params[i] = kinds[stream.readUnsignedByte((byte) -104)];
					choices[i] = new int[stream.readUnsignedByte((byte) -104)];
					for (int j = 0; j < choices[i].length; j++) {
						choices[i][j] = stream.readInt(-1);
					}
				}
			}
		}
	}

	/** A phrase of the second archive answers with ids from 32768 up. */
	final void markExtended() {
		if (responseIds != null) {
			for (int i = 0; i < responseIds.length; i++) {
				responseIds[i] |= 32768;
			}
		}
	}

	// ModelRenderBuffer.searchNames's name for getText.
	final String getName(int check) {
		return text;
	}

	final String getText(int check) {
		return text;
	}

	final int getDynamicCount(int check) {
		return params == null ? 0 : params.length;
	}

	final SlotType getParam(int index, byte check) {
		return params[index];
	}

	/** The value a type-0 part sends for the choice the player made. */
	final int resolveValue(int check, int choice, int index) {
		return choices[index][choice];
	}

	/** Writes one int for each dynamic part, in order. */
	final void encode(ByteStream stream, byte check, int[] values) {
		for (int i = 0; i < values.length; i++) {
			stream.writeInt(-1, values[i]);
		}
	}
}
