/** Camera lock control. */
final class CameraLock {
	/** Ends an interpolated camera move (mode 5) and follows the player again (5510). */
	static final void release(int check) {
		if (FrameTransform.iterationCount == 5) {
			FrameTransform.iterationCount = 1;
		}
	}
}
