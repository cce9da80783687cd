/**
 * The loc type id of each loc icon on the minimap, Canvas3.iconCount of them, filled by
 * TerrainRegion.renderMinimap.
 */
final class IconTypeTable {
	static int[] types = new int[2 * 104 * 104];
}
