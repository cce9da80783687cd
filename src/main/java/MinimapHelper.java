/**
 * Called by TerrainRegion.renderMinimap once the minimap image is made, before the chunks are
 * drawn. The first commit shows only this call, so what it does is not recovered; it does nothing:
 * the minimap's image is drawn whole without it (its terrain, walls and icons, MinimapState.mapImage).
 */
final class MinimapHelper {
	static final void begin(boolean flag) {
	}
}
