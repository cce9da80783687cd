/**
 * The tile y of each loc icon on the minimap, Canvas3.iconCount of them, filled by
 * TerrainRegion.renderMinimap.
 */
final class IconZTable {
	static int[] zs = new int[2 * 104 * 104];
}
