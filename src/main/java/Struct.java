/** A struct: a named record of params that scripts read (6800-6804). */
final class Struct {
	/** Shown by 6800. */
	String name;
	int category;
	int value;
	int flags;
	/** Params by id: IntEntry or StringEntry. */
	NodeCache params;

	/** Opcode 1 name, 2 category, 3 value, 4 flags, 249 params (as item params), 0 the end. */
	final void decode(ByteStream stream) {
		while (true) {
			int opcode = stream.readUnsignedByte((byte) 0);
			if (opcode == 0) {
				return;
			}
			if (opcode == 1) {
				name = stream.readString(false);
			} else if (opcode == 2) {
				category = stream.readUnsignedShort((byte) 0);
			} else if (opcode == 3) {
				value = stream.readInt((byte) 0);
			} else if (opcode == 4) {
				flags = stream.readInt((byte) 0);
			} else if (opcode == 249) {
				int count = stream.readUnsignedByte((byte) 0);
				params = new NodeCache(PingWorker.nextPowerOfTwo((byte) -122, count));
				for (int i = 0; i < count; i++) {
					boolean isString = stream.readUnsignedByte((byte) 0) == 1;
					int key = stream.readMedium(0);
					params.put(key, -53, isString ? new StringEntry(stream.readString(false)) : new IntEntry(stream.readInt((byte) 0)));
				}
			}
		}
	}

	final String getString(String fallback, byte check, int key) {
		StringEntry entry = params == null ? null : (StringEntry) params.get(126, (long) key);
		return entry == null ? fallback : entry.value;
	}

	final int getInt(int fallback, int key, byte check) {
		IntEntry entry = params == null ? null : (IntEntry) params.get(101, (long) key);
		return entry == null ? fallback : entry.value;
	}
}
