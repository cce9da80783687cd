/**
 * A world-map layer entry of type 3 (TileLoader), as VertexBuffer.readHeader reads it: four
 * two-byte values, two words and a flag, kept in stream order.
 */
final class HeaderData {
	int first;
	int second;
	int third;
	int fourth;
	int firstWord;
	int secondWord;
	int flag;

	HeaderData(int first, int second, int third, int fourth, int firstWord, int secondWord, int flag) {
		this.first = first;
		this.second = second;
		this.third = third;
		this.fourth = fourth;
		this.firstWord = firstWord;
		this.secondWord = secondWord;
		this.flag = flag;
	}
}
