/**
 * A shape element drawn scaled by n/4096 (LoadingScreen is the filled rectangle): its colour and
 * the two values its maker passes with it.
 */
abstract class ScreenElement {
	int color;
	int width;
	int height;

	ScreenElement(int color, int width, int height) {
		this.color = color;
		this.width = width;
		this.height = height;
	}

	abstract void advanceTimer(int level, int interleave, int validBits);
}
