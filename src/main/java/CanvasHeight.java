/** Height of the game canvas; its width is TileRenderer3.cullMode. */
final class CanvasHeight {
	static int height;
}
