/** The screen's fullscreen sizes. */
final class DisplayModes {
	// GameViewport's name for ViewState.getWindowMode.
	static final int getCurrent(int check) {
		return ViewState.getWindowMode(check);
	}

	/**
	 * The distinct fullscreen sizes of the screen's display modes, in the platform's order (5302,
	 * 5303, 5305); bit depth and refresh rate are left out.
	 */
	static final ScreenSize[] list(byte check) {
		PacketWriter[] modes = IndexBuffer.loadPacketWriters((byte) -21, Platform.instance);
		ScreenSize[] sizes = new ScreenSize[modes.length];
		int count = 0;
		for (int i = 0; i < modes.length; i++) {
			int width = modes[i].offset;
			int height = modes[i].count;
			boolean seen = false;
			for (int j = 0; j < count; j++) {
				if (sizes[j].width == width && sizes[j].height == height) {
					seen = true;
					break;
				}
			}
			if (!seen) {
				sizes[count++] = new ScreenSize(width, height);
			}
		}
		ScreenSize[] result = new ScreenSize[count];
		System.arraycopy(sizes, 0, result, 0, count);
		return result;
	}
}
