/** The step BaseTexture.drift drifts by, turning at ±60. */
final class ByteStore {
	// How many of ScreenNode.rectangles are in use (ActionController.flagVisibleRects).
	static int rectCount;
	static int driftStep = 2;
}
