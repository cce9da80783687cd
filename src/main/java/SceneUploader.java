/** Hands a plane's finished ground to the scene (LandscapeGrid.applyLighting): the selected map's grounds. */
final class SceneUploader {
	static final void setGround(int level, TileGrid2 ground) {
		WidgetUtil.widgets[level] = ground;
	}
}
