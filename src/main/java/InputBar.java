/** The height in pixels of the console's input bar, below the scrollback rows. */
final class InputBar {
	static int height;
}
