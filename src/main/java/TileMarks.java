/** Byte of the pass that last reached each tile, [plane][x][y]; FileCache ages one column a cycle. */
final class TileMarks {
	static byte[][][] marks = new byte[4][MapSize.areaWidth][SpriteData.areaLength];
}
