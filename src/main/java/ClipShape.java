/**
 * A drawing mask made by the toolkit (Canvas3.createSpanSet): sprites, lines and glyphs drawn
 * through it keep only the pixels that fall inside its rows.
 */
abstract class ClipShape {
	/** Ground of each plane of the underwater scene (see SceneBase). */
	static TileGrid2[] overlaySlots;
	/** The chunk each 8x8 block of the built area copies, by plane, x and y; -1 for none (TerrainLightmap, MapSceneLoader). */
	static int[][][] chunkData = new int[4][13][13];

	// Routes a walker of one tile (PathFinder2, shape 1).
	static final boolean findRoute(int blockMask, CollisionMap map, int destSizeZ, int check, int orientation, int startZ, int startX,
			int targetType, int destSizeX, int destX, int destZ) {
		return ObjectRouter.findRoute(startX, blockMask, startZ, targetType, orientation, destZ, map, false, destSizeZ, destX, destSizeX, 1);
	}
}
