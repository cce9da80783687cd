/**
 * Shared scene state and a six-colour table; releaseAll always nulls sceneManager, and nulls the
 * other three fields only for token -15939.
 */
abstract class PaletteHolder {

	static GroupCache currentScene;

	static SceneManager sceneManager = new SceneManager();
	
	static Overlay overlay;

	static int[] colourTable = {16776960, 16711680, 65280, 65535, 16711935, 16777215};

	public PaletteHolder() {
		
	}
	
	public static void releaseAll(int token) {
		sceneManager = null;
		if (token != -15939)
			return;
		currentScene = null;
		colourTable = null;
		overlay = null;
	}
}
