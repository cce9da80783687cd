final class TextDecoder {

	// Reads chat text as MiscUtils.writeString lays it out, cut to maxLength.
	static final String decode(int maxLength, ByteStream buffer, int check) {
		return HuffmanHolder.huffman.decode(buffer, maxLength);
	}
}
