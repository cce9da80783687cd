/** The scene's visible-entry table. */
final class SceneCache {
	static VisibleEntry[] entries;

	/**
	 * Drops what belongs to the toolkit being replaced: the visible entries, whose models it made,
	 * and the fonts that FileCache.loadModelCached made with it, so that the fonts loaded after
	 * (ErrorReporter.loadArchives) draw with the new one.
	 */
	static final void clear(int check) {
		if (entries != null) {
			java.util.Arrays.fill(entries, null);
		}
		PendingNameCache.table.clear(false);
	}
}
