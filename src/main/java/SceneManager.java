/** Search result cursor and appearance colour slots. */
final class SceneManager {
	/** The read position in the search results (CameraScroller.stateData) that scripts step through. */
	static int loadCount;
	/** Appearance colours that script 403 can set, by body part; -1 for none. */
	static int[] sizes = {-1, -1, -1, -1, -1};

	/** Starts the search results over (TerrainBlender.refreshAll). */
	final void reset(int check) {
		loadCount = 0;
	}
}
