/** Entry of the scene's visible-entry table (SceneCache.entries). */
final class VisibleEntry {
}
