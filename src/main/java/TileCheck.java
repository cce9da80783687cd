final class TileCheck {

	// Whether level z has a ground grid and (x, y) is a tile of it, so both corners x + 1 and y + 1 exist.
	static final boolean isValid(int z, int x, int y) {
		if (WidgetUtil.widgets == null || z < 0 || z >= WidgetUtil.widgets.length || WidgetUtil.widgets[z] == null) {
			return false;
		}
		TileGrid2 ground = WidgetUtil.widgets[z];
		return x >= 0 && y >= 0 && x < ground.originX && y < ground.originY;
	}
}
