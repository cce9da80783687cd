/** Archive 10, which holds the "huffman" file. */
final class Archive10Ref {
	static GroupCache archive10;
}
