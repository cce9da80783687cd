/**
 * The outgoing game buffer. Each packet starts with ItemSlotRenderer.showMessage, which writes
 * its ISAAC-offset opcode; the client tick sends the whole buffer once a frame.
 */
final class Output {
	/** Camera z kept by SceneState.setCameraPosition. */
	static int storedZ;
	/** Camera roll, 0..16383; the scene camera takes it negated. */
	static int roll;
	static PacketBuffer stream = new PacketBuffer(5000);
	/** Cleared by each scripted camera update (SocketStream.updateCamera). */
	static int pendingFlag;

	/**
	 * The error report's form of a throwable: its class and message, then each stack frame as
	 * class.method(file:line), separated by " | ".
	 */
	static final String describeThrowable(int check, Throwable error) {
		StringBuffer text = new StringBuffer(error.getClass().getName());
		if (error.getMessage() != null) {
			text.append(": ").append(error.getMessage());
		}
		StackTraceElement[] frames = error.getStackTrace();
		for (int i = 0; i < frames.length; i++) {
			text.append(" | ").append(frames[i]);
		}
		return text.toString();
	}

	/**
	 * A zone packet's loc change: the loc of the shape's layer on tile (x, z) becomes id (-1
	 * removes it) after delay ticks, and the loc that stood there comes back after duration ticks
	 * (-1 keeps the change). The change is kept in VboBuffer.sharedPool, where TickQueue applies
	 * it; one change is kept per tile and layer.
	 */
	static final void emit(int x, int rotation, int layer, byte check, int shape, int duration, int id, int delay, int z, int plane) {
		RsaKeyHolder change = null;
		for (RsaKeyHolder c = (RsaKeyHolder) VboBuffer.sharedPool.getFirst((byte) 51); c != null; c = (RsaKeyHolder) VboBuffer.sharedPool.getNext(-20740)) {
			if (c.endY == plane && c.startX == x && c.tickCount == z && c.startY == layer) {
				change = c;
				break;
			}
		}
		if (change == null) {
			change = new RsaKeyHolder();
			change.endY = plane;
			change.startY = layer;
			change.startX = x;
			change.tickCount = z;
			NodeProcessor.process(change, check);
			VboBuffer.sharedPool.addLast(change, -1);
		}
		change.frameTime = id;
		change.spanY = shape;
		change.originX = rotation;
		change.offsetIndex = delay;
		change.selectedIndex = duration;
	}
}
