/** Shares the normals of a tile's wall piece with the entities on the tiles around it. */
final class WallDrawer {
	static final void addWall(Canvas3 canvas, AbstractScene wall, int plane, int x, int y) {
		SceneDrawer.addEntity(canvas, wall, plane, x, y, 1, 1);
	}
}
