/** Number of occluders in SceneStates.buffer. */
final class InitTracker {
	static int initCount;
}
