/** A queue length that a new session starts at zero (CameraScroller.initialize). */
final class QueueState {
	static int length;
}
