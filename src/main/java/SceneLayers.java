/** The viewport data array that SceneRenderer3 hands to SceneRenderer2.renderScene each frame. */
final class SceneLayers {
	static int[] overlays;
}
