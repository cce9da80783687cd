/** The colour the scene viewport is cleared to before the scene is drawn (SceneRenderer3). */
final class SceneBackground {
	static int color;
}
