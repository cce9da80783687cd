/** The chat text code that loading builds. */
final class HuffmanHolder {
	static Huffman huffman;

	static final void set(Huffman huffman, int check) {
		HuffmanHolder.huffman = huffman;
	}
}
