/** The camera pitch (NullInputStream.mode) kept when NoiseGenerator2.resetSceneState switches the camera to mode 5. */
final class ConfigFlags {
	static int activeMode;
	// Whether the menu is drawn as the sprite-framed panel (SpriteLayer.renderFrame).
	static boolean usePanel;
}
