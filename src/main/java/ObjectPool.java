/**
 * Ends the game connection when it fails: a read or write error, a reset, or no packet for 750
 * frames. In the game, a lost connection is made again: the scene is covered (SceneRenderer3)
 * while the game login runs again with the name and password kept, until one is taken.
 */
final class ObjectPool {
	// A server packet type of TextureLoader.getLookupTable whose opcode and size no code names.
	static IntCache intCache;
	// The named global particle effectors (NameCheck).
	static ModelData3[] entries;

	static final void dropConnection(byte check) {
		if (ConnectionState.connection != null) {
			ConnectionState.connection.close(3289650);
			ConnectionState.connection = null;
		}
		Output.stream.position = 0;
		if ((SphereMapEffect.pendingState == 10 || SphereMapEffect.pendingState == 11) && !reconnecting) {
			reconnecting = true;
			nextTry = 0L;
			SoundState.enabled = true;
			SpriteCache2.currentSprite.state = 1;
		}
	}

	/** Whether the game's connection was lost and its login is being made again. */
	static boolean reconnecting;
	private static long nextTry;

	/**
	 * Each tick while reconnecting: once a login is taken, the cover goes; else the game login
	 * (LoginScreen, step 6) with the name and password kept starts again, a second after the last.
	 */
	static final void retry(int check) {
		if (reconnecting && SphereMapEffect.pendingState == 3) {
			// logged out meanwhile (ArrayCopier.reserve): the login under way is dropped
			reconnecting = false;
			SpriteCache2.currentSprite.state = 0;
			LoginScreen.cancel(0);
		}
		if (!reconnecting || LoginScreen.stage != 0) {
			return;
		}
		if (LoginResponse.code == 2 && ConnectionState.connection != null) {
			reconnecting = false;
			SpriteCache2.currentSprite.state = 0;
			return;
		}
		long now = FrameRenderer.getCurrentTime(0);
		if (now >= nextTry) {
			nextTry = now + 1000L;
			LoginScreen.setStep(-22149, 6);
		}
	}
}
