/** Map and scene sizes in tiles. */
final class MapSize {
	/** Width of the loaded map area; its length is SpriteData.defaultValue. */
	static int planeCount = 104;
	/** Width of the scene grids, set by SceneBase.initScene; their length is ObjectDefinition2.mapFlag. */
	static int width;
}
