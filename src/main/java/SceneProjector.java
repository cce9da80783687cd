/**
 * Projects a point of the scene to the screen for ArchiveLoader.drawSprites: the point height
 * above the ground at fine (x, z) on level, placed as SceneObject.drawPlacedObject places it.
 * The screen x and y go to TileWalkChecker.scratch, -1 each when the point is off the map.
 */
final class SceneProjector {
	static final void project(byte check, int height, int x, int z, int angle, int halfWidth, int level, int zoom, int halfHeight) {
		SceneObject.drawPlacedObject(0, halfWidth, height, zoom, level, x, angle, halfHeight, z, check);
		TileWalkChecker.scratch[0] = ProjectionBuffer.scratch[0];
		TileWalkChecker.scratch[1] = ProjectionBuffer.scratch[1];
	}
}
