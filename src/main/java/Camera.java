/** Camera focus control. */
final class Camera {
	/** A status that scripts read (6912). */
	static int statusValue;

	/** Releases the camera from a fixed tile focus: it follows the player again (5508). */
	static final void unlock(int check) {
		if (FrameTransform.iterationCount == 4) {
			FrameTransform.iterationCount = 1;
		}
	}
}
