/**
 * Adds a loc's shadow shape to the ground of each level up to lvl, offset by its height
 * difference to lvl (TileGrid2.clearShape mixes additively), and marks in placed the levels it
 * went to; NodeLink.drawLayers takes it out of those again. Nothing is placed unless the render
 * mode differs from the default.
 */
final class LayerPlacer {
	static final void place(RenderNode shape, int lvl, int x, int y, boolean[] placed) {
		if (TileEntry.renderMode == RenderModes.defaultMode)
			return;
		int height = AbstractWidget.slots[lvl].sampleAt(x, y);
		for (int level = 0; level <= lvl; level++) {
			TileGrid2 ground = AbstractWidget.slots[level];
			if (ground != null) {
				ground.clearShape(shape, x, height - ground.sampleAt(x, y), y, 0, false);
				if (placed != null)
					placed[level] = true;
			}
		}
	}
}
