/** While not 0, FrameRenderer.flashTimer runs; it stops once the timer reaches 400. */
final class FlashState {
	static int mode;
}
