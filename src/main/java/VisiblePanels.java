/** Occluders kept for the frame by AssetCache.collectVisibleSprites; ModelLoader2.initCount is their number. */
final class VisiblePanels {
	static SceneState2[] visible = new SceneState2[1000];
}
