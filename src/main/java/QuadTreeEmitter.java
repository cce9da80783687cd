/**
 * Called by TileDrawer.markReachableTiles with the toolkit before the occluders are merged. The
 * first commit shows only this call, so what it does is not recovered; it does nothing. No job
 * needs it: it is handed only the toolkit, and the region is built and drawn without it
 * (WorldSceneTest).
 */
final class QuadTreeEmitter {
	static final void drawScene(Canvas3 toolkit) {
	}
}
