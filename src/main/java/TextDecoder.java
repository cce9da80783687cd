final class TextDecoder {

	// Reads chat text as MiscUtils.writeString lays it out: a terminated string, cut to maxLength.
	static final String decode(int maxLength, ByteStream buffer, int check) {
		String text = buffer.readString(false);
		return text.length() > maxLength ? text.substring(0, maxLength) : text;
	}
}
