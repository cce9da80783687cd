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

	/** Chat text as the packets carry it: its length as a smart, then the codes of its bytes. */
	final void encode(ByteStream stream, String text) {
		int length = text.length();
		if (length < 128) {
			stream.writeByte((byte) -82, length);
		} else {
			stream.writeShort(length + 32768, 1502242504);
		}
		int bitPosition = stream.position << 3;
		for (int i = 0; i < length; i++) {
			int value = LocationSpawn.toCp1252Byte(text.charAt(i), 2174) & 0xff;
			for (int bit = (lengths[value] & 0xff) - 1; bit >= 0; bit--, bitPosition++) {
				int mask = 128 >>> (bitPosition & 7);
				if ((codes[value] >>> bit & 1) != 0) {
					stream.data[bitPosition >> 3] |= mask;
				} else {
					stream.data[bitPosition >> 3] &= ~mask;
				}
			}
		}
		stream.position = bitPosition + 7 >> 3;
	}

	/** The text that encode wrote, cut to maxLength characters. */
	final String decode(ByteStream stream, int maxLength) {
		int length = Math.min(stream.readUnsignedValue(0), maxLength);
		char[] chars = new char[length];
		int node = 0;
		for (int count = 0; count < length; stream.position++) {
			int bits = stream.data[stream.position];
			for (int bit = 7; bit >= 0 && count < length; bit--) {
				node = tree[node * 2 + (bits >>> bit & 1)];
				if (node < 0) {
					int value = ~node;
					chars[count++] = value >= 128 && value < 160 ? Cp1252Cache.cp1252Chars[value - 128] : (char) value;
					node = 0;
				}
			}
		}
		return new String(chars);
	}
}
