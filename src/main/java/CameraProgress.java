/** Progress along the scripted camera spline segment. */
final class CameraProgress {
	static int progress;
}
