/**
 * The state SceneRenderer3 waits on while it covers the scene in black (SoundState.enabled): the
 * cover goes once getState gives 0.
 */
final class SpriteCache2 {
	static SpriteCache2 currentSprite = new SpriteCache2();
	int state;

	final int getState(int check) {
		return state;
	}
}
