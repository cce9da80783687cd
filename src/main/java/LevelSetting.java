/** Toolkit switching. */
final class LevelSetting {
	/**
	 * Switches to toolkit type (0 the pure-Java one): the toolkit is built again, which also
	 * reapplies the detail options (6016, 6031), and a loaded scene is rebuilt for it.
	 */
	static final void apply(int type, byte check) {
		SceneHelper2.initRenderer(-12087, type, type != 0 && LocationSpawn.activeRenderer != null);
		if (type != 0 && RendererInfo.type == 0) {
			System.out.println("[client] the " + (type == 1 ? "OpenGL" : type == 2 ? "Direct3D" : "hardware") + " toolkit can't start here; the pure-Java toolkit draws instead");
		}
		if (SplatSprite.sprite != null) {
			// A toolkit built in the game: what the old one made (fonts, sprites, the player's models) is made again with it.
			VboBuffer.loadModelTable(false, LocationSpawn.activeRenderer);
			ErrorReporter.loadArchives(LocationSpawn.activeRenderer, (byte) 60);
			SpriteLoader.loadSprites(LocationSpawn.activeRenderer, Archives.spriteArchive, (byte) 81);
			PlayerModels.cache.clear((byte) 0);
			MinimapRenderer.cache.clear(true);
		}
		if (SphereMapEffect.pendingState == 10) {
			InputController.advanceMode(11);
		}
	}
}
