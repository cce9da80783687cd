/** The scene's visible-entry table. */
final class SceneCache {
	static VisibleEntry[] entries;

	/** Drops the visible entries, as their models belong to the toolkit being replaced. */
	static final void clear(int check) {
		if (entries != null) {
			java.util.Arrays.fill(entries, null);
		}
	}
}
