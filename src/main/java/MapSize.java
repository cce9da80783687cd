/** Map and scene sizes in tiles. */
final class MapSize {
	/** Width of the loaded map area; its length is SpriteData.areaLength. */
	static int areaWidth = 104;
	/** Width of the scene grids, set by SceneBase.initScene; their length is ObjectDefinition2.sceneLength. */
	static int width;
}
