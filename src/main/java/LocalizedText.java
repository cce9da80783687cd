/**
 * A text the client shows, in each of its languages by language id (0 English, 1 German, 2
 * French, 3 Portuguese). A language without its own text shows the English one.
 */
final class LocalizedText {
	private final String[] texts;

	LocalizedText(String... texts) {
		this.texts = texts;
	}

	final String getText(int language, byte check) {
		if (language >= 0 && language < texts.length && texts[language] != null) {
			return texts[language];
		}
		return texts[0];
	}
}
