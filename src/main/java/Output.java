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
}
