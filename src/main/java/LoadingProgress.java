/**
 * The stage of the minimap's marker pass (LoadingScreen.progress): 1 while TerrainRegion.renderMinimap
 * loads the map element definitions in bulk, 2 after. The first commit shows nothing more of it,
 * so refresh does nothing.
 */
final class LoadingProgress {
	int stage;

	final void refresh(int check) {
	}
}
