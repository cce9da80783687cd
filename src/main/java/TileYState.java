/** Scripted camera position: scene tile y. */
final class TileYState {
	static int tileY;
}
