/**
 * The characters the world map's label fonts rasterise (LoadingScreen.advanceLoadingState): the
 * printable ones of Cp1252.
 */
final class Glyphs {
	static char[] table;

	static {
		StringBuffer chars = new StringBuffer();
		for (int code = 32; code < 256; code++) {
			if (code >= 127 && code < 160) {
				char c = code >= 128 ? Cp1252Cache.cp1252Chars[code - 128] : 0;
				if (c != 0) {
					chars.append(c);
				}
			} else {
				chars.append((char) code);
			}
		}
		table = chars.toString().toCharArray();
	}
}
