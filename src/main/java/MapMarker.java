/** TileDefinition's name for ProducingGraphicsBuffer.drawSprite, which puts a loc change into the scene. */
final class MapMarker {
	static final void drawSprite(int x, int type, int effect, int y, byte check, int id, int shape, int rotation, int plane) {
		ProducingGraphicsBuffer.drawSprite(x, type, effect, y, check, id, shape, rotation, plane);
	}
}
