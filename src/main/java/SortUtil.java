/** Sorts keys in place over lo..hi inclusive, moving each value with its key. */
final class SortUtil {
	static final void sort(int check, long[] keys, int[] values, int hi, int lo) {
		if (lo >= hi) {
			return;
		}
		long pivot = keys[(lo + hi) / 2];
		int i = lo;
		int j = hi;
		while (i <= j) {
			while (keys[i] < pivot) {
				i++;
			}
			while (keys[j] > pivot) {
				j--;
			}
			if (i <= j) {
				long key = keys[i];
				keys[i] = keys[j];
				keys[j] = key;
				int value = values[i];
				values[i] = values[j];
				values[j] = value;
				i++;
				j--;
			}
		}
		sort(check, keys, values, j, lo);
		sort(check, keys, values, hi, i);
	}
}
