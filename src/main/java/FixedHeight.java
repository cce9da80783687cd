/** Height of the canvas in fixed-size mode: the height the shell was started with. */
final class FixedHeight {
	static int height;
}
