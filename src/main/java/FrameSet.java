import java.util.Arrays;

/**
 * Name-hash table of a reference table (FrameArchive): maps each name hash to its position in
 * the array it was built from, or -1 when absent. Open addressing with linear probing.
 */
final class FrameSet {
	/** When the last key sent in the key packet came; each key carries its delay from it. */
	static long lastKeyTime;
	// Counts the add-friend packets that VertexBuffer sends.
	static int sentCount;
	private int[] table;

	FrameSet(int[] keys) {
		int size = 1;
		while (size <= keys.length + (keys.length >> 1))
			size <<= 1;
		table = new int[size + size];
		Arrays.fill(table, -1);
		for (int i = 0; i < keys.length; i++) {
			int slot = keys[i] & size - 1;
			while (table[slot + slot + 1] != -1)
				slot = slot + 1 & size - 1;
			table[slot + slot] = keys[i];
			table[slot + slot + 1] = i;
		}
	}

	final int lookup(int key, int check) {
		int mask = (table.length >> 1) - 1;
		int slot = key & mask;
		while (true) {
			int index = table[slot + slot + 1];
			if (index == -1)
				return -1;
			if (table[slot + slot] == key)
				return index;
			slot = slot + 1 & mask;
		}
	}
}
