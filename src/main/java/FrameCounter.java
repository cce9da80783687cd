/**
 * The number of frames processed (GlVertexBuffer.processFrame counts them). Menu building marks
 * each entity with it so that one frame offers an entity once.
 */
final class FrameCounter {
	static int frame;
}
