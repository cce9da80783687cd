/**
 * Entry of an expiring cache, kept for ttl; SoftRefNode holds its value softly. Also sorts the
 * strings that name search results.
 */
abstract class CacheNode extends NodeLink {
	int ttl;

	CacheNode(int ttl) {
		this.ttl = ttl;
	}

	/** Sorts strings[low..high] in place, moving each value along with its string. */
	static final void processRange(int low, int high, String[] strings, byte check, short[] values) {
		if(low < high) {
			int middle = (low + high) / 2;
			int store = low;
			String pivot = strings[middle];
			strings[middle] = strings[high];
			strings[high] = pivot;
			short pivotValue = values[middle];
			values[middle] = values[high];
			values[high] = pivotValue;
			for(int index = low; index < high; ++index) {
				if(strings[index].compareTo(pivot) < 0) {
					String string = strings[index];
					strings[index] = strings[store];
					strings[store] = string;
					short value = values[index];
					values[index] = values[store];
					values[store++] = value;
				}
			}
			strings[high] = strings[store];
			strings[store] = pivot;
			values[high] = values[store];
			values[store] = pivotValue;
			processRange(low, store - 1, strings, check, values);
			processRange(store + 1, high, strings, check, values);
		}
	}
}
