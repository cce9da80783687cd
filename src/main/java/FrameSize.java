/** The inner size of the component that holds the canvas (frame, applet or container). */
final class FrameSize {
	static int width;
	static int height;
}
