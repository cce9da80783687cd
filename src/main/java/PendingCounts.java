/** A count that a new session starts at zero (CameraScroller.initialize). */
final class PendingCounts {
	static int total;
}
