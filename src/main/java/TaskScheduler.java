/**
 * Puts a running spot animation (Constants) into the frame being drawn. The scene graph that
 * draws it is not in the tree, so the effect records the frame it was placed in.
 */
final class TaskScheduler {
	static final void requeue(Constants effect, boolean check) {
		effect.placedFrame = FrameCounter.frame;
	}
}
