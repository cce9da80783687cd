final class MiscUtils {
	/** Writes chat text coded by the chat Huffman table (Huffman.encode). */
	static final void writeString(PacketBuffer stream, String text, boolean check) {
		HuffmanHolder.huffman.encode(stream, text);
	}

	// Texture-stage tokens: the adding combine operation, and the source-alpha blend factor.
	static CharConverter buffer = new CharConverter();
	static CharConverter sourceFactor = new CharConverter();
}
