/** A fullscreen size that the screen offers. */
final class ScreenSize {
	int width;
	int height;

	ScreenSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
