/**
 * Draws the wall of a tile onto the minimap (TerrainRegion.renderMinimap): the tile is the 4 by 4
 * pixel cell with its top-left corner at x, y. Rotation 0 to 3 puts a straight wall (shape 0) on
 * the west, north, east or south side; a corner wall (shape 2) takes that side and the next one, a
 * wall corner (shape 3) is one pixel at the corner that rotation names and a diagonal wall (shape
 * 9) runs across the cell. Walls of locs with actions (doors) get doorColour, others wallColour.
 */
final class MinimapLocRenderer {
	static final void drawLoc(int plane, int x, int wallColour, byte check, int tileY, int y, Canvas3 canvas, int tileX, int doorColour) {
		Disposable wall = (Disposable) TileLayer.getLocationModel(plane, tileX, tileY);
		if (wall == null)
			return;
		ObjectDefinition4 type = DefinitionLoader.locations.get(wall.getId(-5582), (byte) 127);
		int colour = type.interactive ? doorColour : wallColour;
		int rotation = wall.getConfig(20377) & 3;
		int shape = wall.getType((byte) 99);
		if (shape == 0 || shape == 2) {
			drawSide(canvas, x, y, rotation, colour);
			if (shape == 2)
				drawSide(canvas, x, y, rotation + 1 & 3, colour);
		} else if (shape == 3) {
			int cornerX = rotation == 0 || rotation == 3 ? x : x + 3;
			int cornerY = rotation == 0 || rotation == 1 ? y : y + 3;
			canvas.fillRect(cornerY, 1, 1, cornerX, colour, 1);
		} else if (shape == 9) {
			if (rotation == 0 || rotation == 2)
				canvas.drawLine(x, y + 3, x + 3, y, colour, 1);
			else
				canvas.drawLine(x, y, x + 3, y + 3, colour, 1);
		}
	}

	private static void drawSide(Canvas3 canvas, int x, int y, int rotation, int colour) {
		if (rotation == 0)
			canvas.drawVerticalLine(x, 0, y, colour, 4);
		else if (rotation == 1)
			canvas.drawHorizontalLine(0, 4, y, colour, x);
		else if (rotation == 2)
			canvas.drawVerticalLine(x + 3, 0, y, colour, 4);
		else
			canvas.drawHorizontalLine(0, 4, y + 3, colour, x);
	}
}
