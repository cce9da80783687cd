/** The start point in the look-at path set (5502). */
final class CameraTargetPoint {
	static int targetPoint;
}
