/**
 * Holds one record decoded from an opcode stream, plus static helpers. readFields reads opcodes
 * until it meets 0, and readField stores the value that goes with each opcode. recompute then
 * derives rate from a cosine table, radius from the length of (dx, dy, dz) and a threshold from
 * mode. The class also fills a CRC-64 table at load, maps three TexGenMode values to int codes,
 * and sets the shared stores.
 */
final class ModelData3 {

	private int version;

	int mode;

	int scale;

	int id;

	int rate;

	int dx;

	int dy;

	int dz;

	int radius;

	/**
	 * Set by opcode 10; recompute flips the sign of radius when it is true.
	 */
	private boolean negated = false;
	int unitCount;

	int loaded = 0;

	long threshold;

	int special = 0;

	// Reads the value belonging to one opcode from the stream.
	private void readField(byte offset, ByteStream stream, int opcode) {
		int guard = client.flowGuard;
		resolveCount++;
		do {
			// ~opcode == -n tests opcode == n-1, so the branches handle opcodes 1, 2, 3, 4, 6, 8,
			// 9 and 10; opcode 2 reads a byte and drops it, opcode 3 reads dy, dx and dz in that
			// order, and an unlisted opcode reads nothing.
			if (opcode == 1) {
				version = stream.readUnsignedShort((byte) -118);
				if (guard == 0)
					break;
			}
			if (~opcode == -3) {
				stream.readUnsignedByte((byte) -101);
				if (guard == 0)
					break;
			}
			if (~opcode != -4) {
				if (~opcode == -5) {
					mode = stream.readUnsignedByte((byte) -114);
					scale = stream.readSignedShort(-88);
					if (guard == 0)
						break;
				}
				if (~opcode == -7) {
					id = stream.readUnsignedByte((byte) -128);
					if (guard == 0)
						break;
				}
				if (opcode != 8) {
					if (~opcode != -10) {
						if (opcode != 10)
							break;
						negated = true;
						if (guard == 0)
							break;
					}
					special = 1;
					if (guard == 0)
						break;
				}
				// Opcode 8 sets loaded but reads the three offsets only when client.flowGuard is
				// nonzero.
				loaded = 1;
				if (guard != 0) {
					this.dy = stream.readSignedShort(-98);
					this.dx = stream.readSignedShort(-108);
					this.dz = stream.readSignedShort(-91);
				}
			} else {
				this.dy = stream.readSignedShort(-98);
				this.dx = stream.readSignedShort(-108);
				this.dz = stream.readSignedShort(-91);
			}
		} while (false);
		int probe = 115 / ((offset - -54) / 35);
	}

	final void readFields(ByteStream stream, byte check) {
		int guard = client.flowGuard;
		if (check <= 15)
			dx = -121;
		readCount++;
		do
			for (;;) {
				// Each field starts with an unsigned byte opcode; opcode 0 ends the record and
				// returns.
				int opcode = stream.readUnsignedByte((byte) -69);
				if (opcode == 0)
					return;
				readField((byte) -98, stream, opcode);
				if (guard != 0)
					break;
			}
		while (false);
	}

	final void recompute(boolean render) {
		int guard = client.flowGuard;
		if (!render)
			readField((byte) -23, null, -121);
		updateCount++;
		// Java masks an int shift count to its low five bits, so this indexes the table at version
		// << 3.
		rate = TrigTables.cosTable[version << 1534930563];
		// The squares are summed in int, and the root is truncated toward zero.
		radius = (int) Math.sqrt(dx * dx + dy * dy + this.dz * this.dz);
		// A scale of 0 becomes 1 so the divisions below cannot be by zero.
		if (scale == 0)
			scale = 1;
		// Mode 0 gives 2147483647; mode 1 gives (8*radius/scale) squared, so radius 100 with scale
		// 4 gives 200 squared, 40000; mode 2 gives the unsquared value when client.flowGuard is
		// zero; other modes keep the old threshold.
		do {
			if (mode == 0) {
				threshold = 2147483647L;
				if (guard == 0)
					break;
			}
			if (mode != 1) {
				if (mode != 2)
					break;
				threshold = radius * 8 / scale;
				if (guard == 0)
					break;
				threshold = 8 * radius / scale;
				threshold *= threshold;
				break;
			}
			threshold = 8 * radius / scale;
			threshold *= threshold;
		} while (false);
		// The sign flip comes after the threshold, so the threshold uses the unnegated length.
		if (negated)
			radius *= -1;
	}

	public static void releaseTables(int key) {
		// Only key 3143 clears the tables; any other key returns at once, so the call from
		// setSharedState with -10 does nothing.
		if (key != 3143)
			return;
		crcTable = null;
		reader = null;
	}

	public ModelData3() {
	}

	static KeyTable2 reader = new KeyTable2();

	static int resolveCount;

	static int readCount;

	static int updateCount;

	static int parseCount;

	static final int mapTextureTarget(TexGenMode target, int arg1) {
		parseCount++;
		if (arg1 >= -14)
			reader = null;
		// Compared by identity with three TexGenMode constants; any other value throws
		// IllegalArgumentException.
		if (target == LinearTarget.mode)
			return 9216;
		if (target == NormalTarget.mode)
			return 34065;
		if (ReflectionTarget.mode == target)
			return 34066;
		throw new IllegalArgumentException();

	}

	static long crcTable[] = new long[256];

	static int sharedCount;

	static final void setSharedState(int table[], GroupCache first, int arg2,
			GroupCache second) {
		// A null table leaves SharedTable.values as it was, while both stores are replaced even
		// when passed null.
		if (table != null)
			SharedTable.values = table;
		SecondaryStore.cache = second;
		PrimaryStore.cache = first;
		applyCount++;
		if (arg2 != 9216)
			releaseTables(-10);
	}

	// Lookup table for the reflected CRC-64 polynomial.
	static {
		// ~index > -257 means index < 256, so all 256 byte values get an entry.
		for (int index = 0; ~index > -257; index++) {
			long crc = index;
			// ~(crc & 1L) == -2L tests for a low bit of 1; a long shift count is masked to its low
			// six bits, which turns -514425151 into 1, so both branches shift right by one and the
			// odd case also XORs in the polynomial.
			for (int bit = 0; bit < 8; bit++)
				if (~(crc & 1L) == -2L)
					crc = crc >>> -514425151 ^ 0xc96c5795d7870f42L;
				else
					crc >>>= 1;
			crcTable[index] = crc;
		}

	}

	static int applyCount;

}
