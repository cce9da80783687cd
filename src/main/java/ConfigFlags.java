/** The camera pitch (NullInputStream.mode) kept when NoiseGenerator2.resetSceneState switches the camera to mode 5. */
final class ConfigFlags {
	static int activeMode;
	// Whether the menu is drawn as the sprite-framed panel (SpriteLayer.renderFrame).
	static boolean usePanel;

	/**
	 * Runs a queued action on a component (ArchiveLoader.updateFocus). The first commit shows only
	 * this call, so what it does is not recovered; it does nothing. No job needs it: its only
	 * caller, ArchiveLoader.updateFocus, is called from no file.
	 */
	static final void activate(ObjectDefinition component, int target, int check, int argument) {
	}
}
