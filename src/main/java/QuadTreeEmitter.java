/**
 * Called by TileDrawer.markReachableTiles with the toolkit before the occluders are merged. The
 * first commit shows only this call, so what it does is not recovered; it does nothing.
 */
final class QuadTreeEmitter {
	static final void drawScene(Canvas3 toolkit) {
	}
}
