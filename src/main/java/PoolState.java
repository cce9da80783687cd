/** Number of entities in AnimationFrames.frames. */
final class PoolState {
	static int frameCount;
	/** The world map's largest label font (30 px), made by LoadingScreen.advanceLoadingState. */
	static FileLoader largestLoader;
}
