/** Text escaping for scripts. */
final class TextFilter {
	/** Escapes the tag brackets of text, so it shows as typed (4111): '<' becomes <lt> and '>' <gt>. */
	static final String apply(String text, boolean check) {
		StringBuffer out = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '<') {
				out.append("<lt>");
			} else if (c == '>') {
				out.append("<gt>");
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}
}
