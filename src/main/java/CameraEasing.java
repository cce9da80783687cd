/** Scripted camera spline acceleration. */
final class CameraEasing {
	static int acceleration;
}
