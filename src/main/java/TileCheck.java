final class TileCheck {
	// One of the server's per-item flag bits (ModelLoader2.isAllowed): bit 0x8.
	static final boolean check(int check, int flags, int unused) {
		return (flags & 0x8) != 0;
	}


	// Whether level z has a ground grid and (x, y) is a tile of it, so both corners x + 1 and y + 1 exist.
	static final boolean isValid(int z, int x, int y) {
		if (WidgetUtil.widgets == null || z < 0 || z >= WidgetUtil.widgets.length || WidgetUtil.widgets[z] == null) {
			return false;
		}
		TileGrid2 ground = WidgetUtil.widgets[z];
		return x >= 0 && y >= 0 && x < ground.originX && y < ground.originY;
	}
}
