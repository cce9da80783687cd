/** Speed factor that RenderUtil.setFrameRate derives from the frame rate (about fps times 0.08). */
final class FrameTiming {
	static float speed;
}
