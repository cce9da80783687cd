/** Width of the canvas in fixed-size mode: the width the shell was started with. */
final class FixedWidth {
	static int width;
}
