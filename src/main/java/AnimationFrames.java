/** Scene entities gathered for drawing. */
final class AnimationFrames {
	static AnimationFrame[] frames;
}
