/** The scene's visible-entry table. */
final class SceneCache {
	static VisibleEntry[] entries;
}
