/** How TerrainRegion.renderMinimap draws the minimap: with showCollision, the collision flags of each tile instead of the locs. */
final class MinimapOptions {
	static boolean showCollision;
}
