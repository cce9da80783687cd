/**
 * Decodes a config record from a ByteStream: readEntries reads unsigned-byte opcodes until a zero
 * and hands each to readHeader, which for opcode 1 reads a short level, then unsigned-byte type
 * and value, and reads nothing for other opcodes.
 */
final class ConfigEntry {
	int type;
	static int spawnCount;
	static int createCount;
	static int readCount;
	static int limit;
	static int readCalls;
	int value;
	int level;

	final void readEntries(ByteStream stream, byte mode) {
		readCalls++;
		do {
			int opcode = stream.readUnsignedByte((byte) -65);
			if (opcode == 0) {
				break;
			}

			readHeader((byte) 115, opcode, stream);
		} while (true);

		if (mode != 111) {
			limit = 41;
		}
	}

	static final void addSprite(int priority, int id, int level, int rand) {
		spawnCount++;
		ClipBoundsY effect = ClipBoundsY.create(1248116640, id, 9);
		effect.prepare(12142);
		// level always goes to intValue, but priority is stored only when rand is below -111.
		effect.intValue = level;
		if (rand < -111) {
			effect.secondValue = priority;
		}
	}
	public ConfigEntry() {
	}

	private final void readHeader(byte arg0, int arg1, ByteStream arg2) {
		if (arg1 == 1) {
			level = arg2.readShort((byte) -118);
			type = arg2.readUnsignedByte((byte) -81);
			value = arg2.readUnsignedByte((byte) -121);
		}
		if (arg0 <= 87) {
			readHeader((byte) -124, -60, null);
		}
		readCount++;
	}

	static {
		limit = 765;
	}
}
