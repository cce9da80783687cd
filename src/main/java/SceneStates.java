/** Second occluder list of the scene. */
final class SceneStates {
	static SceneState2[] buffer;
}
