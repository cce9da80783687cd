/**
 * The minimap image that TerrainRegion.renderMinimap draws (512 by 512, 4 pixels a tile) and
 * MinimapRenderer.drawMinimap shows.
 */
final class MinimapState {
	static ColorTexture mapImage;
}
