/*
 * ScreenNode is a list node that carries a Constants owner. Its class also holds shared buffers
 * built at class load: 100 reusable Rectangles and a 4096-entry table from
 * PathFinder.computeCurve, which releaseBuffers drops. sendMessage shows the chat event and then
 * writes a size-prefixed string to Output.stream. createPlugin builds an implementation by class
 * name.
 */
import java.awt.Rectangle;

final class ScreenNode extends NodeLink {
	Constants owner;

	static IntCache pixelBuffer = new IntCache(38, 0);

	static Rectangle[] rectangles = new Rectangle[100];

	static int configCount;

	static int createCount;

	static int[] lookupTable;

	static int messageCount;

	public static void releaseBuffers(boolean bool) {
		lookupTable = null;
		pixelBuffer = null;
		rectangles = null;
		if (bool) releaseBuffers(true);
	}

	static {
		for (int i = 0; i < 100; i++)
			rectangles[i] = new Rectangle();
		lookupTable = new int[4096];
		// ~i > -4097 means i < 4096, so indices 0 to 4095 are filled.
		for (int i = 0; ~i > -4097; i++)
			lookupTable[i] = PathFinder
					.computeCurve(1375731712, i);
	}

	static final void resetState(int i, int value) {
		WidgetRenderer2.noneValue = value;
		// Throws ArithmeticException when i is from -103 to 5.
		int guard = 71 % ((-49 - i) / 55);
		TempCounters.tempCounterAf = 100;
		HslColor.pendingCount = 3;
		Bzip2Decoder.pendingBits = -1;
		ScreenNode.configCount++;
	}

	static final Transformer createPlugin(int i) {
		ScreenNode.createCount++;
		try {
			if (i < 46) createPlugin(25);
			// the implementation class is looked up by name
			return (Transformer) Class.forName("jba")
					.newInstance();
		} catch (Throwable throwable) {
			// Any Throwable, such as a missing class or a failed cast, yields null.
			return null;
		}
	}

	static final void sendMessage(int i, String string) {
		// Only -28482 skips the createPlugin call.
		if (i != -28482) createPlugin(-7);
		ScreenNode.messageCount++;
		// Nothing is written while no channel is joined (LoginSession.current).
		if (LoginSession.current == null) return;
		ItemSlotRenderer.showMessage((byte) 118, ActionEvent2.chatEvent);
		PacketHandler.unusedK++;
		// The size goes before the string; with i = -28482 measureString gets 1.
		Output.stream.writeSize((byte) -82,
				ResourceLoader2.measureString(i + 28483, string));
		Output.stream.writeString(string, -4);
	}

	ScreenNode(Constants constants) {
		this.owner = constants;
	}

	// The effect queue's name for unlink.
	final void detachNode(int check) {
		unlink(check);
	}
}
