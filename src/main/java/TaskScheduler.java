/**
 * Puts a running spot animation (Constants) into the frame being drawn: it is linked into the
 * scene's tiles at its own height (ViewState.update unlinks it with the actors next frame), and
 * records the frame it was placed in.
 */
final class TaskScheduler {
	static final void requeue(Constants effect, boolean check) {
		effect.placedFrame = FrameCounter.frame;
		// linking lowers the height by the tile's decoration, so it starts from the effect's own
		effect.brightness = effect.y;
		if (effect.plane == WorldState.plane)
			ModelIndex.markRegion(effect, check);
	}
}
