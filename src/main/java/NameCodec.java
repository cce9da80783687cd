/**
 * Account names as the protocol sends them: up to 12 characters packed base 37 into a long
 * (0 for '_' or any other character, 1-26 for letters, 27-36 for digits), the first character
 * in the highest digit and trailing '_' dropped.
 */
final class NameCodec {
	/** When the world list last came (WorldList.decode); ScriptInterpreter 6500 waits a second. */
	static long lastRequestTime;

	static final long encode(String name, int check) {
		long value = 0L;
		int length = Math.min(name.length(), 12);
		for (int i = 0; i < length; i++) {
			char c = name.charAt(i);
			value *= 37L;
			if (c >= 'A' && c <= 'Z') {
				value += c + 1 - 'A';
			} else if (c >= 'a' && c <= 'z') {
				value += c + 1 - 'a';
			} else if (c >= '0' && c <= '9') {
				value += c + 27 - '0';
			}
		}
		while (value % 37L == 0L && value != 0L) {
			value /= 37L;
		}
		return value;
	}

	/** The lower-case name, '_' for spaces; null for a value no name packs to. */
	static final String decodeName(long value, int check) {
		if (value <= 0L || value >= 6582952005840035281L) {
			return null;
		}
		char[] chars = new char[12];
		int start = 12;
		while (value != 0L) {
			int digit = (int) (value % 37L);
			value /= 37L;
			chars[--start] = digit == 0 ? '_' : digit < 27 ? (char) ('a' + digit - 1) : (char) ('0' + digit - 27);
		}
		return new String(chars, start, 12 - start);
	}

	/** The name as shown: '_' as spaces, each word capitalised. */
	static final String format(int check, String name) {
		if (name == null) {
			return null;
		}
		char[] chars = name.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == '_') {
				chars[i] = ' ';
			} else if (i == 0 || chars[i - 1] == ' ') {
				chars[i] = Character.toUpperCase(chars[i]);
			}
		}
		return new String(chars);
	}
}
