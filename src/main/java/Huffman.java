/**
 * The chat text code, built from the "huffman" file of archive 10: one code length in bits per
 * byte value, 0 where the value has no code. Codes are canonical: shorter codes first, equal
 * lengths in value order, each code read from its highest bit.
 */
final class Huffman {
	byte[] lengths;
	int[] codes;
	// Decode tree: node n's children for bit 0 and 1 sit at 2n and 2n + 1, a leaf holds ~value and
	// 0 marks no child.
	int[] tree = new int[2];

	Huffman(byte[] lengths) {
		this.lengths = lengths;
		codes = new int[lengths.length];
		int[] perLength = new int[33];
		for (int value = 0; value < lengths.length; value++) {
			perLength[lengths[value] & 0xff]++;
		}
		perLength[0] = 0;
		int[] next = new int[33];
		int code = 0;
		for (int length = 1; length <= 32; length++) {
			code = code + perLength[length - 1] << 1;
			next[length] = code;
		}
		int nodes = 1;
		for (int value = 0; value < lengths.length; value++) {
			int length = lengths[value] & 0xff;
			if (length == 0) {
				continue;
			}
			codes[value] = next[length]++;
			int node = 0;
			for (int bit = length - 1; bit >= 0; bit--) {
				int slot = node * 2 + (codes[value] >>> bit & 1);
				if (bit == 0) {
					tree[slot] = ~value;
				} else {
					if (tree[slot] == 0) {
						tree[slot] = nodes++;
						if (nodes * 2 > tree.length) {
							int[] grown = new int[tree.length * 2];
							System.arraycopy(tree, 0, grown, 0, tree.length);
							tree = grown;
						}
					}
					node = tree[slot];
				}
			}
		}
	}
}
