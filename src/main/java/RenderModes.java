/**
 * How locs and actors are put on the ground grids: the default mode stamps no ground shadows
 * (NodeLink.drawLayers and LayerPlacer.place then do nothing); TileEntry.renderMode holds the
 * current one.
 */
final class RenderModes {
	static final RenderModes defaultMode = new RenderModes(0);
	static final RenderModes shadows = new RenderModes(1);
	final int id;

	private RenderModes(int id) {
		this.id = id;
	}
}
