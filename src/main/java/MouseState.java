/** The pointer x last sent in the motion packet (SmoothFilter.lastY is its y). */
final class MouseState {
	static int lastX = -1;
}
