/** The scripted camera spline's position point. */
final class CameraSplines {
	/** The start point in the position path set (5502). */
	static int positionPoint;

	/** Whether the camera runs along a scripted spline (5560). */
	static final boolean isActive(byte check) {
		return FrameTransform.iterationCount == 3;
	}
}
