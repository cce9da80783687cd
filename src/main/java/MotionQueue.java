/** The mouse movements not yet sent; the game tick sends them with the motion packet. */
final class MotionQueue {
	static ActorUpdater samples = new ActorUpdater();

	/**
	 * Takes this frame's mouse events from input: movements join samples, and the presses replace
	 * Settings2.clickQueue, so a press is sent once.
	 */
	static final void collect(MouseInput input) {
		Settings2.clickQueue.reset(-1);
		if (input == null) {
			return;
		}
		for (Linkable event = input.getNextEvent(-22792); event != null; event = input.getNextEvent(-22792)) {
			if (event.getButton((byte) -44) == -1) {
				samples.addLast(event, 31316);
			} else if (event.getButton((byte) -44) <= 2) {
				Settings2.clickQueue.addLast(event, 31316);
			}
		}
	}
}
