/** The scene's lighting set up before the camera is placed (SceneRenderer3). */
final class BaseState {
	/** The toolkit light of the scene that SpriteCache.drawScene hands on; no toolkit makes one. */
	static LightSource sceneState;

	// SceneRenderer3's name for SpriteCache.drawScene: brightness and sun light.
	static final void prepareScene(byte check) {
		SpriteCache.drawScene(check);
	}
}
