final class TextUtil {

	// Splits text at every separator; n separators give n + 1 parts, empty ones kept.
	static final String[] split(String text, char separator, boolean check) {
		int count = 1;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == separator) {
				count++;
			}
		}
		String[] parts = new String[count];
		int start = 0;
		int part = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == separator) {
				parts[part++] = text.substring(start, i);
				start = i + 1;
			}
		}
		parts[part] = text.substring(start);
		return parts;
	}
}
