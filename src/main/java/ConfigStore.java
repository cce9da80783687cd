/**
 * The server the client talks to: game and account requests, news and pings.
 */
final class ConfigStore {
	// A server packet type of TextureLoader.getLookupTable whose opcode and size no code names.
	static IntCache buffer;
	static Flags store;
	/** The float value that ResourceCache6.initConnection copies to ArrayUtil.scratch. */
	static float floatScratch;

	/** The table whose key type scripts read (3318); an empty one until a table is chosen. */
	static ConfigStore current = new ConfigStore();
	// A value table (ConfigIndex.stores): key and value types as script type chars, the defaults
	// for absent keys, and the entries (IntEntry or StringEntry by key).
	char keyType;
	char valueType;
	String defaultString = "null";
	int defaultInt;
	NodeCache table = new NodeCache(1);

	/**
	 * Reads the table: opcode 1 key type, 2 value type, 3 default string, 4 default int, 5 string
	 * entries and 6 int entries (a count, then key and value each), 0 the end.
	 */
	final void decode(ByteStream stream) {
		while (true) {
			int opcode = stream.readUnsignedByte((byte) 0);
			if (opcode == 0) {
				return;
			}
			if (opcode == 1) {
				keyType = (char) stream.readUnsignedByte((byte) 0);
			} else if (opcode == 2) {
				valueType = (char) stream.readUnsignedByte((byte) 0);
			} else if (opcode == 3) {
				defaultString = stream.readString(false);
			} else if (opcode == 4) {
				defaultInt = stream.readInt((byte) 0);
			} else if (opcode == 5 || opcode == 6) {
				int count = stream.readUnsignedShort((byte) 0);
				table = new NodeCache(PingWorker.nextPowerOfTwo((byte) -122, count));
				for (int i = 0; i < count; i++) {
					int key = stream.readInt((byte) 0);
					table.put(key, -53, opcode == 5 ? new StringEntry(stream.readString(false)) : new IntEntry(stream.readInt((byte) 0)));
				}
			}
		}
	}

	final String getStringValue(int check, int key) {
		StringEntry entry = (StringEntry) table.get(126, (long) key);
		return entry == null ? defaultString : entry.value;
	}

	final int getIntField(int key, boolean check) {
		IntEntry entry = (IntEntry) table.get(101, (long) key);
		return entry == null ? defaultInt : entry.value;
	}

	/** Whether some key maps to value (3409). */
	final boolean hasEntry(int value, byte check) {
		for (CacheNode2 node = table.first(-93); node != null; node = table.next(0)) {
			if (node instanceof IntEntry && ((IntEntry) node).value == value) {
				return true;
			}
		}
		return false;
	}

	/** Whether some key maps to value (3410). */
	final boolean containsKey(int check, String value) {
		for (CacheNode2 node = table.first(-93); node != null; node = table.next(0)) {
			if (node instanceof StringEntry && ((StringEntry) node).value.equals(value)) {
				return true;
			}
		}
		return false;
	}
}
