/**
 * Keeps a static 32-slot char table filled once at class load, with slots 1, 13, 15, 16 and 29
 * left at zero, and loads WidgetPanel models by id, returning a hit from ModelLoader5.modelCache
 * or else reading, decoding and caching the archive file.
 */
final class Cp1252Cache {

	static int loadCount;
	static long[] longBuffer;
	static int initCount;
	static char[] cp1252Chars;
	int cursor;
	int startIndex;
	int endIndex;

	public static void releaseTables(int check) {
		cp1252Chars = null;
		if (check != 23408) {
			releaseTables(88);
		}
		longBuffer = null;
	}

	static {
		char[] chars = new char[32];
		chars[0] = 8364;
		chars[2] = 8218;
		chars[3] = 402;
		chars[4] = 8222;
		chars[5] = 8230;
		chars[6] = 8224;
		chars[7] = 8225;
		chars[8] = 710;
		chars[9] = 8240;
		chars[10] = 352;
		chars[11] = 8249;
		chars[12] = 338;
		chars[14] = 381;
		chars[17] = 8216;
		chars[18] = 8217;
		chars[19] = 8220;
		chars[20] = 8221;
		chars[21] = 8226;
		chars[22] = 8211;
		chars[23] = 8212;
		chars[24] = 732;
		chars[25] = 8482;
		chars[26] = 353;
		chars[27] = 8250;
		chars[28] = 339;
		chars[30] = 382;
		chars[31] = 376;
		cp1252Chars = chars;
	}

	public Cp1252Cache() {
	}

	static final WidgetPanel loadOrDecode(int check, int modelId) {
		loadCount++;
		WidgetPanel cached = (WidgetPanel) ModelLoader5.modelCache.get(-128, modelId);
		if (cached != null) {
			return cached;
		}
		byte[] data = Archive12Ref.archive12.getFile(modelId, 0, 1);
		// ~data.length < -2 holds only for lengths above 1, so a missing, empty or one-byte file
		// returns null and nothing is cached.
		if (data != null && ~data.length < -2) {
			if (check >= -117) {
				return null;
			}
			WidgetPanel decoded = TerrainLighter.decodeModel(data, false);
			ModelLoader5.modelCache.put(modelId, decoded, (byte) 111);
			return decoded;
		}
		return null;
	}
}
