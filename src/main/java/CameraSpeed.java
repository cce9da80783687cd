/** Scripted camera spline speed. */
final class CameraSpeed {
	static int speed;
}
