/** The lower bound of PixelSampler.isInRange, kept as its complement. */
final class FramePlaceholder {
	static int pendingState;
}
