final class FrameHolder {
	// A server packet type of TextureLoader.getLookupTable whose opcode and size no code names.
	static IntCache intCache;

	/** Whether the console takes ch as text: a letter or a digit. */
	static final boolean isTextChar(int check, char ch) {
		return Character.isLetterOrDigit(ch);
	}

	// A growing list of lines (the news text of NewsFetcher): the first count of items.
	private String[] items;
	private int count;

	FrameHolder(int capacity, boolean check) {
		items = new String[capacity];
	}

	final void append(String line, byte check) {
		if (count == items.length) {
			String[] grown = new String[items.length * 2];
			System.arraycopy(items, 0, grown, 0, count);
			items = grown;
		}
		items[count++] = line;
	}

	final String[] toArray(int check) {
		String[] result = new String[count];
		System.arraycopy(items, 0, result, 0, count);
		return result;
	}

	// Drops the back buffer of the plain loading screen, so the next draw makes it at the canvas's
	// size (OverlayHandler.flush).
	static final void clearFrame(int check) {
		FrameSet2.frameImage = null;
	}
}
