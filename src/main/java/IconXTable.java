/**
 * The tile x of each loc icon on the minimap, Canvas3.iconCount of them, filled by
 * TerrainRegion.renderMinimap.
 */
final class IconXTable {
	static int[] xs = new int[2 * 104 * 104];
}
