/**
 * Holds a tile index and three origin coordinates, and hosts static helpers. checkTileFlags scans
 * delta-coded placement data and reports whether each referenced definition that passes its filter
 * is loaded. Two other methods null shared static references, reportError hands a message to the
 * login screen, and toString always throws.
 */
final class TileKey {
	static int resetCount;
	int zOrigin;
	int xOrigin;
	static int stringCount;
	static int refreshCount;
	int yOrigin;
	int index;
	static TypeFactory sharedCodec = new TypeFactory(39, 0);
	static int decodeCount;
	static String[] labelNames = new String[8];

	/**
	 * Any mode other than 0 returns true without reading. Ids are delta-coded from -1, so a first
	 * count of 1 means id 0; positions are delta-coded too, with part minus one added to packed.
	 */
	static final boolean checkTileFlags(int sizeX, int mode, byte[] data, int sizeY, int baseX, int baseY) {
		int flag = client.flowFlag;
		++decodeCount;
		boolean result = true;
		ByteStream stream = new ByteStream(data);
		int tileIndex = -1;
		if (mode != 0) {
			return true;
		}

		do {
			int count = stream.readLargeSmart(84);
			if (count == 0) {
				return result;
			}

			tileIndex += count;
			int packed = 0;
			boolean more = false;

			while (true) {
				// after an entry has been checked, the remaining entries are only skipped
				if (more) {
					if (stream.readUnsignedValue(-75) == 0) {
						break;
					}

					stream.readUnsignedByte((byte) -107);
					if (flag == 0) {
						continue;
					}
				}

				int part = stream.readUnsignedValue(66);
				if (part == 0) {
					break;
				}

				packed += -1 + part;
				// The low six bits give localX and the next six give localY (the shift count masks
				// to 6), so packed 65 gives 1 and 1; value is the next byte shifted right by 2.
				int localX = packed & 63;
				int localY = packed >> -1913108506 & 63;
				int value = stream.readUnsignedByte((byte) -87) >> -1229368670;
				int tileX = baseY + localY;
				int tileY = localX + baseX;
				// Placements on or beyond the area's border are ignored, and reading continues
				// with the next one.
				if (tileX <= 0 || tileY <= 0 || tileX >= sizeY - 1 || ~tileY <= ~(sizeX - 1)) {
					continue;
				}

				ObjectDefinition4 def = NpcRefs.npcTypes.get(tileIndex, (byte) 74);
				// A failed isLoaded clears result, but scanning goes on through every id.
				if (value != 22 || Preferences.instance.groundDecoration || def.modelCacheState != 0 || 1 == def.clipType || def.isBlocking) {
					if (!def.isLoaded((byte) 40)) {
						result = false;
						++TypeFactory.createdCount;
					}

					more = true;
				}

				if (flag != 0) {
					break;
				}
			}
		} while (flag == 0);

		return result;
	}

	static final void clearReferences(byte mode) {
		ModelCache.table = null;
		TileQueue.queue = null;
		JointPool.buffer = null;
		++resetCount;
		ClipData.clipShape = null;
		GameState.overlay = null;
		SceneTable.entries = null;
		// The last three references are cleared only for mode 89.
		if (mode != 89) {
			return;
		}

		FrameList.list = null;
		ConfigRecord.sprites = null;
		UnitCache.cache = null;
	}

	public static void clearTables(int mode) {
		sharedCodec = null;
		if (mode != 22376) {
			labelNames = null;
		}

		// labelNames ends null whatever mode is.
		labelNames = null;
	}

	static final void reportError(int track, boolean fatal, String label, String text) {
		LoginRequest.loginOption = track;
		++refreshCount;
		LoginScreen.step = 2;
		// step is already 2 when login is called.
		LoginScreen.login(-1, text, label, fatal);
	}

	TileKey(int index, int yOrigin, int xOrigin, int zOrigin) {
		this.zOrigin = zOrigin;
		this.xOrigin = xOrigin;
		this.yOrigin = yOrigin;
		this.index = index;
	}

	public final String toString() {
		++stringCount;
		throw new IllegalStateException();
	}
}
