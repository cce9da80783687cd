/** Writes a message in the middle of the game canvas with a font (SceneRenderer3's black cover). */
final class MessageOverlay {
	static final void draw(String text, FileLoader font, int check, boolean shadow) {
		font.drawCentered(LocationSpawn.activeRenderer, text, TileRenderer3.cullMode / 2, CanvasHeight.height / 2, 0xffffff, shadow);
	}
}
