/** An inventory's definition: its size (script 3304). */
final class InventoryType {
	/** The number of slots. */
	int value;

	/** Opcode 2 the slot count, 0 the end; other opcodes carry no data that the client keeps. */
	final void decode(ByteStream stream) {
		while (true) {
			int opcode = stream.readUnsignedByte((byte) 0);
			if (opcode == 0) {
				return;
			}
			if (opcode == 2) {
				value = stream.readUnsignedShort((byte) 0);
			}
		}
	}
}
