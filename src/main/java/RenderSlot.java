/**
 * Stores one slot's priority, offsets and horizontal and vertical parts, and as a StateProvider
 * returns the shared Defaults.messageSender.
 */
class RenderSlot implements StateProvider {
	/** How many focus packets the game tick has sent. */
	static int focusPacketCount;
	int priority;
	SoundTables horizontal;
	int offsetY;
	LayoutNode vertical;
	int offsetX;
	static int frames;
	static int active;
	static boolean dirty;
	static int created;
	static PendingName[] slots = null;
	static GroupCache cache;

	@Override
	public ChatMessageSender lookupResult(byte guard) {
		if (guard != -110)
			clearSlots((byte) 77);

		active++;

		return Defaults.messageSender;
	}

	public static void clearSlots(byte guard) {
		slots = null;
		// slots is nulled first; guard from -123 to -53 makes (guard + 88) / 36 zero, so the
		// division throws and cache stays set.
		int i = 73 / ((guard - -88) / 36);
		cache = null;
	}

	RenderSlot(int priority, SoundTables horizontal, LayoutNode vertical, int offsetX, int offsetY) {
		this.offsetX = offsetX;
		this.horizontal = horizontal;
		this.offsetY = offsetY;
		this.priority = priority;
		this.vertical = vertical;
	}
}
