/**
 * Implements the TickHandler callbacks, each bumping its own static counter. refresh takes the
 * default colours, elements and orders for the current ByteStream.slotIndex, adds the shared
 * counter and tag, and passes them all to FrameSet2.setFrames. flush clears the frame through
 * FrameHolder.clearFrame. getLimit returns 100 only for 18342 and 105 for anything else.
 */
final class OverlayHandler implements TickHandler {
	
	static int tickCount;
	static int checkCount;
	static int refreshCount;
	static int modeCount;
	static int flushCount;
	
	static ResourceFile config = new ResourceFile("WTQA", 2);
	static int limitCount;
	static CharConverter cache = new CharConverter();
	// The texture-stage combine operation that replaces.
	static CharConverter colorOp = new CharConverter();
	
	public static void clearStatics(int arg0) {
		cache = null;
		int i = 101 / ((arg0 - -78) / 47);
		config = null;
	}
	
	@Override
	public final boolean isEnabled(byte arg0) {
		int i = 113 % ((arg0 - 12) / 32);
		checkCount++;
		return true;
	}
	@Override
	public final void onTick(int arg0) {
		if (arg0 < 105)
			config = null;
		tickCount++;
	}
	
	public OverlayHandler() {
		/* empty */
	}
	
	@Override
	public final void refresh(boolean arg0, int arg1) {
		FrameSet2.setFrames(RenderBuffers.defaultColors[ByteStream.slotIndex], PacketWriter.counter, false, FailingOutputStream.tag, ElementSource.slotElements[ByteStream.slotIndex], Comparator.orders[ByteStream.slotIndex]);
		refreshCount++;
		if (arg1 != 7571)
			isEnabled((byte) 57);
	}
	
	@Override
	public final void flush(boolean arg0) {
		FrameHolder.clearFrame(-1);
		flushCount++;
		if (!arg0)
			cache = null;
	}
	
	static final boolean isSupportedMode(int arg0, int arg1) {
		if (arg1 != -7)
			isSupportedMode(-85, -65);
		modeCount++;
		// The ~ tests mean arg0 == 5 and arg0 == 6, so modes 3, 5 and 6 are supported and any
		// other value is rejected.
		if (arg0 == 3 || ~arg0 == -6 || ~arg0 == -7)
			return true;
		return false;
	}
	
	@Override
	public final int getLimit(int arg0) {
		limitCount++;
		if (arg0 != 18342)
			return 105;
		return 100;
	}
}
