/** The map position of the view's top-left corner (RsaKeys.setOffsets measures from it). */
final class Viewport {
	/** The highest zoom of the game view that scripts allow (6202; AssetCache.drawPanel). */
	static short maxWidth = 32767;
	/** The open modal interface, -1 for none (6700, 6701). */
	static int modalInterface = -1;
	static int originX;
	static int originY;
	/** The game canvas size in 8-pixel cells, set when a toolkit is made. */
	static int cellColumns;
	static int cellRows;

	static final void resize(int columns, Canvas3 toolkit, int check, int rows) {
		cellColumns = columns;
		cellRows = rows;
		toolkit.setClip(0, 0, columns << 3, rows << 3);
	}
}
