/** Number of entities in AnimationFrames.frames. */
final class PoolState {
	static int frameCount;
}
