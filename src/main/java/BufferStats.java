/**
 * Loading progress of the fonts that ModelData3.setSharedState names: each id counts once for its
 * metrics file and once for its glyph sprites (BufferPool.getBufferSize is the whole).
 */
final class BufferStats {
	static final int count(int check) {
		int ready = 0;
		if (SharedTable.values == null) {
			return 0;
		}
		for (int index = 0; index < SharedTable.values.length; index++) {
			if (PrimaryStore.cache.isFileLoaded(31271, SharedTable.values[index])) {
				ready++;
			}
			if (SecondaryStore.cache.isFileLoaded(31271, SharedTable.values[index])) {
				ready++;
			}
		}
		return ready;
	}
}
